/*
 * Shows a dialog listing server categories in which the user picks one, enters a price and
 * confirms it for the item set by SetData. The same dialog can also add a category, or open
 * EditCategory for a row, or remove a row after a prompt. Every request goes through
 * mainActivity.networkConnection: set the method name, clear params, add params, then post with a
 * callback. Each callback moves to the UI thread, reads JSON where result 0 means success, and
 * otherwise shows errorMessage in an alert whose close reshows this dialog. The dialog is hidden
 * before each prompt or request and shown again afterwards.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomCategoryItem implements CategoryItemCallBack, EditCategoryCallBack {
	private MainActivity mainActivity;
	private CategoryItemCustomList categoryItemCustomList;
	private CustomCategoryItemCallBack customCategoryItemCallBack;
	/**
	 * selectedItem is the row chosen for removal, and selectedCategory is the row chosen for the
	 * price confirmation.
	 */
	private CategoryItem selectedItem = null, selectedCategory = null;
	private EditCategory editCategory;
	private Map<String , Integer> itemCategoryList;
	/**
	 * Keyed by the string form of each row view's hashCode, which is how clicks and edit or remove
	 * events map back to their CategoryItem.
	 */
	private Map<String, CategoryItem> categoryItemList;
	private View mainView;
	private int itemId;
	private Dialog customCategoryItemDialog;
	private TextView 
		customCategoryItemTitleText, 
		customCategoryNewCategoryText, 
		customCategorySelectCategoryText, 
		customCategoryPriceText,
		customCategoryPriceText$,
		customCategoryConfirmButtonText;
	private EditText customCategoryPrice, customCategoryNewCategory;
	private LinearLayout 
		customCategoryCloseButton,  
		customCategoryAddNewCategoryButton,
		customCategoryConfirmButton;
	private ListView customCategoryItemList;
	
	/**
	 * Fired when the dialog is cancelled, including a touch outside it (enabled in the
	 * constructor), so the owner learns of the close.
	 */
	protected DialogInterface.OnCancelListener onCancelListener =
		new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (customCategoryItemCallBack != null) {
					customCategoryItemCallBack.OnDialogClose();
				}
			}
	};
	
	protected NetworkResultCallBack getCategoryList = 
		new NetworkResultCallBack() {
			@Override
			public void Callback(final String result) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// An empty or null reply leaves the current list as it is, and a
							// result other than 0 is only logged.
							if (result != null && !result.equals("")) {
								JSONObject resultObject = new JSONObject(result);
								Utilities.Debug("result:" + result);
								if (resultObject.getInt("result") == 0) {
									// Old rows are destroyed first so the rebuilt map holds only
									// what this reply lists.
									ClearCategoryItemList();
									JSONArray categoryIds = resultObject.getJSONArray("id");
									JSONArray categories = resultObject.getJSONArray("message");
									// The id and message arrays are read as parallel lists. If
									// message is shorter, getString throws, the catch below runs,
									// and UpdateView is skipped with a partly rebuilt map.
									for (int i = 0; i < categoryIds.length(); i++) {
										CategoryItem categoryItem = new CategoryItem(mainActivity, onClickListener, CustomCategoryItem.this);
										categoryItem.SetData(categoryIds.getInt(i), categories.getString(i));
										categoryItemList.put("" + categoryItem.GetView().hashCode(), categoryItem);
									}
									UpdateView();
								}
								else {
									Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
	};
	
	/**
	 * Shared by the three buttons and by every CategoryItem, which gets it at creation, so any
	 * view that is not a button is treated as a category row.
	 */
	protected View.OnClickListener onClickListener = 
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == customCategoryCloseButton) {
					Show(false);
					if (customCategoryItemCallBack != null) {
						customCategoryItemCallBack.OnDialogClose();
					}
				}
				else if (v == customCategoryAddNewCategoryButton) {
					AddCategory();
				}
				else if (v == customCategoryConfirmButton) {
					ConfirmItemPrice();
				}
				else {
					ItemClicked(v);
				}
			} 
	};	
	
	/**
	 * On success only the owner's price list is refreshed and the dialog stays hidden; on failure
	 * the alert's close reopens it. The loading prompt is dismissed either way.
	 */
	protected NetworkResultCallBack confirmItemPriceCallBack = 
		new NetworkResultCallBack() {
			@Override
			public void Callback(final String result) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String errorMessage = "";
						try {
							if (result != null && !result.equals("")) {
								JSONObject resultObject = new JSONObject(result);
								Utilities.Debug("result:" + result);
								if (resultObject.getInt("result") == 0) {
									if (customCategoryItemCallBack != null) {
										customCategoryItemCallBack.UpdatePriceList();
									}
								}
								else {
									Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
									// A reply lacking result or errorMessage throws JSONException
									// and falls through to the generic message below.
									errorMessage = resultObject.getString("errorMessage");
								}
							}
							// error no response
							else {
								errorMessage = "Failed to confirm item price";
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errorMessage = "Failed to confirm item price";
						}
						if (!errorMessage.equals("")) {
							Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", onCloseListener);
						}
						Utilities.PromptLoading(mainActivity, false);
					}
				});
			}
	};

	/**
	 * On success the dialog reopens, the name field is cleared and the list is fetched again so
	 * the new category appears.
	 */
	protected NetworkResultCallBack addCategoryCallBack = 
			new NetworkResultCallBack() {
				@Override
				public void Callback(final String result) {
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String errorMessage = "";
							try {
								if (result != null && !result.equals("")) {
									JSONObject resultObject = new JSONObject(result);
									Utilities.Debug("result:" + result);
									if (resultObject.getInt("result") == 0) {
										Show(true);
										customCategoryNewCategory.setText("");
										GetCategoryList();
									}
									else {
										Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
										errorMessage = resultObject.getString("errorMessage");
									}
								}
								// error no response
								else {
									errorMessage = "Failed to add category";
								}
							} catch (JSONException e) {
								e.printStackTrace();
								errorMessage = "Failed to add category";
							}
							if (!errorMessage.equals("")) {
								Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", onCloseListener);
							}
							Utilities.PromptLoading(mainActivity, false);
						}
					});
				}
	};
	
	/**
	 * Used as the close action of every alert here, so dismissing an error returns the user to
	 * this dialog.
	 */
	protected View.OnClickListener onCloseListener = 
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Show(true);
			} 
	};
	
	/**
	 * The Yes action of the removal confirmation.
	 */
	protected View.OnClickListener removeItemListener = 
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoveCategoryItem();
			}
	};
	
	/**
	 * On success the dialog reopens and the list is reloaded so the removed category disappears.
	 */
	protected NetworkResultCallBack removeCategoryItemCallBack = 
		new NetworkResultCallBack() {
			@Override
			public void Callback(final String result) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String errorMessage = "";
						try {
							if (result != null && !result.equals("")) {
								JSONObject resultObject = new JSONObject(result);
								Utilities.Debug("result:" + result);
								if (resultObject.getInt("result") == 0) {
									Show(true);
									GetCategoryList();
								}
								else {
									Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
									errorMessage = resultObject.getString("errorMessage");
								}
							}
							// error no response
							else {
								errorMessage = "Failed to remove category item";
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errorMessage = "Failed to remove category item";
						}
						if (!errorMessage.equals("")) {
							Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", onCloseListener);
						}
						Utilities.PromptLoading(mainActivity, false);
					}	
				});
			}
	};
	
	/**
	 * Builds the whole dialog once and leaves it hidden; call SetData and Show later to use it.
	 */
	public CustomCategoryItem(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.customcategoryitem, null);
		customCategoryItemTitleText = 
			Utilities.SetFont(mainActivity, 
				(TextView)mainView.findViewById(R.id.customCategoryItem_Title), 
				mainActivity.futuraLTMediumTypeFace);
		customCategoryCloseButton = 
			(LinearLayout)mainView.findViewById(R.id.customCategoryItem_CloseButton);
		customCategoryNewCategoryText = 
			Utilities.SetFont(mainActivity, 
				(TextView)mainView.findViewById(R.id.customCategoryItem_NewCategory), 
				mainActivity.futuraLTMediumTypeFace);
		customCategorySelectCategoryText = 
			Utilities.SetFont(mainActivity, 
				(TextView)mainView.findViewById(R.id.customCategoryItem_SelectCategory), 
				mainActivity.futuraLTMediumTypeFace);
		customCategoryPriceText = 
			Utilities.SetFont(mainActivity, 
				(TextView)mainView.findViewById(R.id.customCategoryItem_Price), 
				mainActivity.futuraLTMediumTypeFace);
		customCategoryNewCategory = 
			Utilities.SetFont(mainActivity, 
				(EditText)mainView.findViewById(R.id.customCategoryItem_NewCategoryText), 
				mainActivity.futuraLTMediumTypeFace);
		customCategoryPriceText$ = 
			Utilities.SetFont(mainActivity, 
				(TextView)mainView.findViewById(R.id.customCategoryItem_Price$), 
				mainActivity.futuraLTMediumTypeFace);
		customCategoryPrice = 
			Utilities.SetFont(mainActivity, 
				(EditText)mainView.findViewById(R.id.customCategoryItem_PriceText), 
				mainActivity.futuraLTMediumTypeFace);
		customCategoryItemList =
			(ListView)mainView.findViewById(R.id.customCategoryItem_CategoryList);
		customCategoryAddNewCategoryButton = 
			(LinearLayout)mainView.findViewById(R.id.customCategoryItem_AddCategoryButton);
		customCategoryConfirmButton = 
			(LinearLayout)mainView.findViewById(R.id.customCategoryItem_ConfirmButton);
		customCategoryConfirmButtonText = 
			Utilities.SetFont(mainActivity, 
				(TextView)mainView.findViewById(R.id.customCategoryItem_ConfirmButtonText), 
				mainActivity.futuraLTMediumTypeFace);
		customCategoryCloseButton.setOnClickListener(onClickListener);
		customCategoryAddNewCategoryButton.setOnClickListener(onClickListener);
		customCategoryConfirmButton.setOnClickListener(onClickListener);
		itemCategoryList = new HashMap<String , Integer>();
		categoryItemList = new HashMap<String, CategoryItem>();
		editCategory = new EditCategory(mainActivity);
		// EditCategory reports back through OnCategoryListUpdate or OnDialogClose, both of which
		// reopen this dialog.
		editCategory.SetCallBack(this);
		customCategoryItemDialog = new Dialog(mainActivity);
		customCategoryItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		customCategoryItemDialog.setContentView(mainView);
		// A touch outside the dialog cancels it, which fires onCancelListener.
		customCategoryItemDialog.setCanceledOnTouchOutside(true);
		customCategoryItemDialog.setOnCancelListener(onCancelListener);
		UpdateLayout();
		customCategoryItemDialog.hide();
	}
	
	public void UpdateLayout() {
		// The product is taken before the division in integer math, so a 1080x1920 screen gives an
		// 810x1280 window.
		customCategoryItemDialog.getWindow().setLayout(Utilities.SCREENWIDTH * 3 / 4, Utilities.SCREENHEIGHT * 2 / 3);
	}
	
	public void SetCallBack(CustomCategoryItemCallBack customCategoryItemCallBack) {
		this.customCategoryItemCallBack = customCategoryItemCallBack;
	}

	/**
	 * The item id is sent with confirmItemPrice, and Clear resets it to 0.
	 */
	public void SetData(int itemId) {
		this.itemId = itemId;
	}
	
	public void GetCategoryList() {
		mainActivity.networkConnection.SetMethodName("getCategory");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		// Posts with the stored user name and password; the reply is handled by getCategoryList.
		mainActivity.networkConnection.PostResult(getCategoryList);
	}
	
	public void ClearCategoryItemList() {
		for (CategoryItem categoryItem : categoryItemList.values()) {
			categoryItem.Destroy();
	    }
	    categoryItemList.clear();
	}
	
	public int GetCategoryItemHeight() {
		// Sizes each row so about five fill the list; before layout the height is 0, so rows get
		// 0.
		return customCategoryItemList.getHeight() / 5;
	}
	
	/**
	 * The index suffix keeps equal names as separate keys, so two rows named "Drinks" become
	 * "Drinks_0" and "Drinks_1". Suffix order follows the HashMap's iteration. Each value is the
	 * row's map key, and ordering relies on Utilities.SortByKeys.
	 */
	public Map<String, String> SortByName() {
		int index = 0;
		Map<String, String> sorted = new HashMap<String, String>();
		for (CategoryItem categoryItem : categoryItemList.values()) {
			sorted.put(categoryItem.GetCategoryName() + "_" + index, "" + categoryItem.GetView().hashCode());
			index++;
		}
		return Utilities.SortByKeys(sorted);
	}

	public void UpdateView() {
		if (categoryItemList.size() > 0) {
			Map<String, String> sorted = SortByName();
			if (sorted != null && sorted.size() > 0) {
				int index = 0;
				String[] categoryName = new String[sorted.size()];
				CategoryItem[] categoryItem = new CategoryItem[sorted.size()];	
				sorted = Utilities.SortByKeys(sorted);
				// Builds the row and name arrays in sorted key order so the adapter shows
				// categories alphabetically.
				for (Map.Entry<String, String> entry : sorted.entrySet()) {
					categoryItem[index] = categoryItemList.get(entry.getValue());
					// Appending "" turns a null name into the text "null" rather than passing null
					// to the adapter.
					categoryName[index] = categoryItem[index].GetCategoryName() + "";
					index++;
				}
				// The list's scroll state is saved and then restored around the adapter swap, so a
				// reload does not jump back to the top.
				Parcelable state = customCategoryItemList.onSaveInstanceState();
				categoryItemCustomList = new CategoryItemCustomList(mainActivity, categoryItem, categoryName, GetCategoryItemHeight());
				customCategoryItemList.setAdapter(categoryItemCustomList);
				categoryItemCustomList.notifyDataSetChanged();
				customCategoryItemList.onRestoreInstanceState(state);
			}
			else {
				customCategoryItemList.setAdapter(null);
			}
		}
		else {
			customCategoryItemList.setAdapter(null);
		}
	}
	
	public void ConfirmItemPrice() {
		double price = 0;
		try {
			// Empty or non-numeric text throws and leaves price at 0, and that 0 is still sent if
			// a category is selected.
			price = Utilities.RoundTwoDecimals(Double.parseDouble(customCategoryPrice.getText().toString()));
		}
		catch (Exception e) { }
		// The dialog is hidden before either outcome; the alert's close or the request callback
		// decides when it returns.
		Show(false);
		if (selectedCategory == null) {
			Utilities.PromptAlert(mainActivity, "Error", "Please select a category", "OK", onCloseListener);
		}
		else {
			Utilities.PromptLoading(mainActivity, true);
			mainActivity.networkConnection.SetMethodName("confirmItemPrice");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("categoryId", "" + selectedCategory.GetCategoryId());
			mainActivity.networkConnection.AddParams("itemId", "" + itemId);
			mainActivity.networkConnection.AddParams("price", "" + price);
			mainActivity.networkConnection.PostResult(confirmItemPriceCallBack);
		}
	}

	/**
	 * Highlights the row that matches v and clears the others. Any v that is not a row, including
	 * null from Clear, leaves selectedCategory null with no highlight.
	 */
	public void ItemClicked(View v) {
		selectedCategory = null;
		for (CategoryItem categoryItem : categoryItemList.values()) {
			if (v == categoryItem.GetView()) {
				selectedCategory = categoryItem;
				categoryItem.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY2);
			}
			else {
				categoryItem.GetView().setBackgroundColor(Color.TRANSPARENT);
			}
	    }
	}
	
	public void AddCategory() {
		// Only an exactly empty name is rejected; text that is only spaces is sent as is.
		String categoryName = customCategoryNewCategory.getText().toString();		
		Show(false);
		if (categoryName.equals("")) {
			Utilities.PromptAlert(mainActivity, "Error", "Please fill in category name", "OK", onCloseListener);
		}
		else {
			Utilities.PromptLoading(mainActivity, true);
			mainActivity.networkConnection.SetMethodName("insertNewCategory");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("category", categoryName);
			mainActivity.networkConnection.PostResult(addCategoryCallBack);			
		}
	}
	
	public void Show(boolean toShow) {
		if (toShow) {
			customCategoryItemDialog.show();
		}
		else {
			customCategoryItemDialog.hide();
		}
	}	
	
	/**
	 * Both the No button and the third listener reopen this dialog without removing anything.
	 */
	public void RemoveItemConfirmation() {
		if (selectedItem != null) {
			Utilities.PromptDialog(mainActivity, "Confirmation", "Remove " + selectedItem.GetCategoryName() + "?", "Yes", "No", removeItemListener, onCloseListener, onCloseListener);
		}
		else {
			Utilities.PromptAlert(mainActivity, "Error", "Please select an item to remove", "OK", onCloseListener);
		}
	}
	
	public void RemoveCategoryItem() {
		// Checked again here because this also runs from the confirmation's Yes button.
		if (selectedItem == null) {
			Utilities.PromptAlert(mainActivity, "Error", "Please select an item to remove", "OK", onCloseListener);
		}
		else {
			Utilities.PromptLoading(mainActivity, true);
			mainActivity.networkConnection.SetMethodName("removeCategory");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("categoryId", "" + selectedItem.GetCategoryId());
			mainActivity.networkConnection.PostResult(removeCategoryItemCallBack);
		}
	}
	
	public void Clear() {
		itemId = 0;
		selectedItem = null;
		// Passing null clears selectedCategory and every row highlight.
		ItemClicked(null);
		customCategoryNewCategory.setText("");
		customCategoryPrice.setText("");
	}

	@Override
	public void OnEditButtonClicked(View v) {
		// The lookup only works when v is the same row view whose hashCode keyed the map; other
		// views are ignored.
		String hashCode = "" + v.hashCode();
		if (categoryItemList.containsKey(hashCode)) {
			CategoryItem categoryItem = categoryItemList.get(hashCode);
			// This dialog is hidden while EditCategory is open, and EditCategory's callbacks
			// reopen it.
			Show(false);
			editCategory.Clear();
			editCategory.SetData(categoryItem.GetCategoryId(), categoryItem.GetCategoryName());
			editCategory.Show(true);
		}
	}

	@Override
	public void OnRemoveButtonClicked(View v) {
		String hashCode = "" + v.hashCode();
		if (categoryItemList.containsKey(hashCode)) {
			// The row is remembered for RemoveCategoryItem, which the confirmation's Yes button
			// triggers.
			selectedItem = categoryItemList.get(hashCode);
			Show(false);
			RemoveItemConfirmation();
		}
	}

	@Override
	public void OnCategoryListUpdate() {
		// Reloads the list after an edit, then reopens the dialog, since it was hidden when
		// editing began.
		GetCategoryList(); 
		Show(true);
	}

	@Override
	public void OnDialogClose() {
		Show(true);	
	}
}
