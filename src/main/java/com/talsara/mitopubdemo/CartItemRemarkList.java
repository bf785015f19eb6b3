/*
 * Runs a non-cancelable dialog where the user ticks remarks for one cart item, types free "others"
 * text and may set an extra charge, then returns the result through ButtonPressedCallBack. SetData
 * supplies the item id and the initially checked remark ids. GetRemarkList then asks the server
 * for the item's remarks, and its reply rebuilds remarkList and the ListView. The OK button checks
 * forced remarks and charges, reports the ticked ids as a comma-joined string from
 * GetRemarkInText, and calls Destroy. Editing the extra charge needs a PIN: tapping the charge
 * area hides the dialog and shows a PinCode, and a successful pinCheck reply swaps the charge
 * label for the edit box.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartItemRemarkList
{
	private MainActivity mainActivity;
	private View mainView;
	
	private ListView cartItemRemarkListView;
	private TextView cartItemRemarkListOthersText;
	private EditText cartItemRemarkListOthersTextView;
	private TextView cartItemRemarkListDollar;
	private TextView cartItemRemarkListExtraChargeTextView;
	private EditText cartItemRemarkListExtraChargeEditText;
	private LinearLayout cartItemRemarkListExtraChargeParent;
	private TextView cartItemRemarkListOKButtonText;
	private LinearLayout cartItemRemarkListOKButton;
	
	/**
	 * Each key is the remark text plus the hash code of the item's view, so two remarks with the
	 * same text do not overwrite each other. The map is passed through Utilities.SortByKeys before
	 * it is shown and before it is turned into text, so key order drives both.
	 */
	private Map<String, CartItemRemarkItem> remarkList;
	/**
	 * Remark ids that should start checked, filled by SetData and applied each time the server
	 * reply rebuilds the list.
	 */
	private ArrayList<Integer> checkedList;
	/**
	 * When false, the OK button skips all checks, checkboxes are disabled and the charge area
	 * takes no clicks.
	 */
	private boolean remarkEnabled = false;
	
	private Dialog cartItemRemarkListDialog;
	
	private int itemId;
	private String others;
	
	private ButtonPressedCallBack buttonPressedCallBack;
	
	public CartItemRemarkList(MainActivity activity)
	{
		mainActivity = activity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.cartitemremarklist, null);
		
		cartItemRemarkListView = (ListView) mainView.findViewById(R.id.cartItemRemarkList_RemarkList);
		cartItemRemarkListOthersText = (TextView) mainView.findViewById(R.id.cartItemRemarkList_OthersText);
		cartItemRemarkListOthersText = Utilities.SetFont(mainActivity, cartItemRemarkListOthersText, mainActivity.futuraLTMediumTypeFace);
		
		cartItemRemarkListOthersTextView = (EditText) mainView.findViewById(R.id.cartItemRemarkList_Others);
		cartItemRemarkListOthersTextView = Utilities.SetFont(mainActivity, cartItemRemarkListOthersTextView, mainActivity.futuraLTMediumTypeFace);
		
		cartItemRemarkListDollar = (TextView) mainView.findViewById(R.id.cartItemRemarkList_Dollar);
		cartItemRemarkListDollar = Utilities.SetFont(mainActivity, cartItemRemarkListDollar, mainActivity.futuraLTMediumTypeFace);
		
		cartItemRemarkListExtraChargeTextView = (TextView) mainView.findViewById(R.id.cartItemRemarkList_ExtraChargeText);
		cartItemRemarkListExtraChargeTextView = Utilities.SetFont(mainActivity, cartItemRemarkListExtraChargeTextView, mainActivity.futuraLTMediumTypeFace);
		
		cartItemRemarkListExtraChargeEditText = (EditText) mainView.findViewById(R.id.cartItemRemarkList_ExtraCharge);
		cartItemRemarkListExtraChargeEditText = Utilities.SetFont(mainActivity, cartItemRemarkListExtraChargeEditText, mainActivity.futuraLTMediumTypeFace);
		
		cartItemRemarkListExtraChargeParent = (LinearLayout) mainView.findViewById(R.id.cartItemRemarkList_ExtraChargeParent);
		
		cartItemRemarkListOKButtonText = (TextView) mainView.findViewById(R.id.cartItemRemarkList_OKButtonText);
		cartItemRemarkListOKButtonText = Utilities.SetFont(mainActivity, cartItemRemarkListOKButtonText, mainActivity.futuraLTMediumTypeFace);
		
		cartItemRemarkListOKButton = (LinearLayout) mainView.findViewById(R.id.cartItemRemarkList_OKButton);
		
		remarkList = new HashMap<>();
		checkedList = new ArrayList<>();
		
		cartItemRemarkListOKButton.setOnClickListener(onClickListener);
		
		// Starts with the charge label visible and the edit box given NOWIDTHPARAMS; only a passed
		// PIN check or EnableRemark(false) swaps them.
		ShowEditableExtraCharge(false);
		
		pinCode = new PinCode(mainActivity);
		pinCode.SetClickListener(pinEnterButtonListener);
		
		cartItemRemarkListDialog = new Dialog(mainActivity);
		cartItemRemarkListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		cartItemRemarkListDialog.setContentView(mainView);
		
		cartItemRemarkListDialog.setCanceledOnTouchOutside(false);
		cartItemRemarkListDialog.setCancelable(false);
		
		cartItemRemarkListDialog.show();
		
		// Sizes the dialog window to half the screen width and half the screen height.
		UpdateLayout();
	}
	
	/**
	 * Returns a quarter of the list's current height, so four rows fill it; for example, a 400 px
	 * list gives 100 px rows. Before layout the height is 0, so this returns 0.
	 */
	public int GetItemHeight()
	{
		return cartItemRemarkListView.getHeight() / 4;
	}
	
	public void UpdateLayout()
	{
		cartItemRemarkListDialog.getWindow().setLayout(Utilities.SCREENWIDTH / 2, Utilities.SCREENHEIGHT / 2);
	}
	
	public void SetCallBack(ButtonPressedCallBack callBack)
	{
		buttonPressedCallBack = callBack;
	}
	
	public void SetExtraCharge(double charge)
	{
		cartItemRemarkListExtraChargeTextView.setText(Utilities.RoundTwoDecimalsInText(charge));
		cartItemRemarkListExtraChargeEditText.setText(Utilities.RoundTwoDecimalsInText(charge));
	}
	
	/**
	 * Picks one of the two charge views by swapping layout params: true gives the edit box
	 * WRAPHEIGHTPARAMS and the label NOWIDTHPARAMS, and false does the reverse.
	 */
	public void ShowEditableExtraCharge(boolean show)
	{
		cartItemRemarkListExtraChargeTextView.setLayoutParams(show ? Utilities.NOWIDTHPARAMS : Utilities.WRAPHEIGHTPARAMS);
		cartItemRemarkListExtraChargeEditText.setLayoutParams(show ? Utilities.WRAPHEIGHTPARAMS : Utilities.NOWIDTHPARAMS);
	}
	
	/**
	 * In read-only mode (false) the charge is still shown through the edit box, but that box is
	 * disabled and the charge area has no listener, so no PIN prompt can open.
	 */
	public void EnableRemark(boolean enabled)
	{
		remarkEnabled = enabled;
		cartItemRemarkListOthersTextView.setEnabled(enabled);
		cartItemRemarkListExtraChargeParent.setOnClickListener(enabled ? onClickListener : null);
		
		if (!enabled)
		{
			ShowEditableExtraCharge(true);
			cartItemRemarkListExtraChargeEditText.setEnabled(false);
		}
	}
	
	public void Show(boolean show)
	{
		if (show)
			cartItemRemarkListDialog.show();
		else
			cartItemRemarkListDialog.hide();
	}
	
	/**
	 * networkConnection is shared with pinChecking, so its parameters are cleared before this
	 * request's own are added. itemId must already be set by SetData.
	 */
	public void GetRemarkList(String remarkText)
	{
		Utilities.PromptLoading(mainActivity, true);
		
		mainActivity.networkConnection.SetMethodName("getCartItemRemarkList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("itemId", "" + itemId);
		mainActivity.networkConnection.AddParams("remarkText", remarkText);
		
		mainActivity.networkConnection.PostResult(getRemarkListCallBack);
	}

	/**
	 * The reply is parsed on the UI thread because it touches views. It must hold parallel arrays
	 * read by the same index i.
	 */
	protected NetworkResultCallBack getRemarkListCallBack = new NetworkResultCallBack()
	{
		@Override
		public void Callback(final String result)
		{
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (result != null && !result.equals(""))
					{
						try
						{
							JSONObject obj = new JSONObject(result);
							Utilities.Debug("result:" + result);

							if (obj.getInt("result") == 0)
							{
								JSONArray remarkId = obj.getJSONArray("remarkId");
								JSONArray remarkName = obj.getJSONArray("remarkName");
								JSONArray remarkCharge = obj.getJSONArray("remarkCharge");
								// The value is not used, but a reply without this array still
								// throws JSONException here and is dropped.
								obj.getJSONArray("remarkChecked");
								JSONArray remarkForceChecked = obj.getJSONArray("remarkForceChecked");
								
								// Cleared only after every array has been fetched, so a reply
								// missing an array leaves the previous entries in place.
								remarkList.clear();
								
								for (int i = 0; i < remarkId.length(); i++)
								{
									CartItemRemarkItem remarkItem = new CartItemRemarkItem(mainActivity);
									remarkItem.SetData(remarkId.getInt(i), remarkName.getString(i), Utilities.RoundTwoDecimals(remarkCharge.getDouble(i)), remarkForceChecked.getBoolean(i));
									// For example, after SetData with "3,7", the items with ids 3
									// and 7 in the reply start checked and the rest start
									// unchecked.
									if (checkedList.contains(remarkItem.GetId()))
									{
										remarkItem.SetCheck(true);
									}
									else
									{
										remarkItem.SetCheck(false);
									}
									remarkItem.EnableCheckBox(remarkEnabled);
									remarkList.put(remarkItem.GetText() + "_" + remarkItem.GetView().hashCode(), remarkItem);
								}
								UpdateRemarkList();
							}
							else
							{
								Utilities.Debug("Error:" + obj.getString("errorMessage"));
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			});
			Utilities.PromptLoading(mainActivity, false);
		}
	};
	
	/**
	 * One listener serves both the OK button and the charge area, and the view identity decides
	 * which branch runs.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == cartItemRemarkListOKButton)
			{
				if (remarkEnabled)
				{
					if (ForceChecking())
					{
						if (buttonPressedCallBack != null)
						{
							double charges = 0.0;
							try
							{
								// Charge text that does not parse, such as an empty box, counts as
								// 0.0 here.
								charges = Utilities.RoundTwoDecimals(Double.parseDouble(cartItemRemarkListExtraChargeEditText.getText().toString()));
							}
							catch (Exception e)
							{
							}
							
							// A positive charge with no remark ticked must be explained in the
							// others text. For example, a charge of 5.00 with no remarks and an
							// empty others box raises the charges_text_empty alert, while the same
							// charge with others text filled in is returned.
							if (charges > 0.0 && GetRemarkInText().equals(""))
							{
								if (cartItemRemarkListOthersTextView.getText().toString().equals(""))
								{
									// The dialog is hidden before the alert, and
									// errorOkButtonListener shows it again.
									Show(false);
									Utilities.PromptAlert(mainActivity, "Error", mainActivity.getResources().getString(R.string.charges_text_empty), mainActivity.getResources().getString(R.string.ok), errorOkButtonListener);
								}
								else
								{
									buttonPressedCallBack.ReturnData(GetRemarkInText(), cartItemRemarkListOthersTextView.getText().toString(), charges);
									Destroy();
								}
							}
							else
							{
								buttonPressedCallBack.ReturnData(GetRemarkInText(), cartItemRemarkListOthersTextView.getText().toString(), charges);
								Destroy();
							}
						}
					}
					else
					{
						Show(false);
						Utilities.PromptAlert(mainActivity, "Error", "Please select at least 1 yellow highlighted remark", "OK", errorOkButtonListener);
					}
				}
				else
				{
					// In read-only mode, charge text that fails to parse skips ReturnData, yet the
					// dialog is still destroyed.
					if (buttonPressedCallBack != null)
					{
						double charges = 0.0;
						try
						{
							charges = Utilities.RoundTwoDecimals(Double.parseDouble(cartItemRemarkListExtraChargeEditText.getText().toString()));
							buttonPressedCallBack.ReturnData(GetRemarkInText(), cartItemRemarkListOthersTextView.getText().toString(), charges);
						}
						catch (Exception e)
						{
						}
					}
					Destroy();
				}
			}
			else if (v == cartItemRemarkListExtraChargeParent)
			{
				// The dialog stays hidden while the PIN pad is up. pinCheckCallBack or
				// errorOkButtonListener brings it back.
				Show(false);
				pinCode.Show(true);
			}
		}
	};
	
	/**
	 * The key and value arrays line up because both come from the same sorted map. The list view's
	 * saved state is restored after the new adapter is set, so the scroll position survives a
	 * rebuild.
	 */
	public void UpdateRemarkList()
	{
		if (remarkList.size() > 0)
		{
			remarkList = Utilities.SortByKeys(remarkList);
			String[] name = new String[remarkList.size()];
			CartItemRemarkItem[] item = new CartItemRemarkItem[remarkList.size()];
			remarkList.keySet().toArray(name);
			remarkList.values().toArray(item);
			
			Parcelable state = cartItemRemarkListView.onSaveInstanceState();
			
			CartItemRemarkCustomList remarkCustomList = new CartItemRemarkCustomList(mainActivity, item, name);
			cartItemRemarkListView.setAdapter(remarkCustomList);
			remarkCustomList.notifyDataSetChanged();
			
			cartItemRemarkListView.onRestoreInstanceState(state);
		}
		else
		{
			cartItemRemarkListView.setAdapter(null);
		}
	}
	
	/**
	 * Parses a string such as "3,7" into checkedList. Parsing stops at the first entry that is not
	 * an integer, keeping the ids already read: "3,x,7" gives [3], and "" gives an empty list. A
	 * null remarkText fails before the clear, so the old ids stay.
	 */
	public void SetData(int itemId, String remarkText, String others, double charges)
	{
		this.itemId = itemId;
		this.others = others;
		
		try
		{
			String[] remarks = remarkText.split(",");
			checkedList.clear();
			for (String remark : remarks)
			{
				checkedList.add(Integer.parseInt(remark));
			}
		}
		catch (Exception e)
		{
			
		}
		
		cartItemRemarkListOthersTextView.setText(others);
		SetExtraCharge(charges);
	}
	
	/**
	 * Joins the ids of checked items with commas in key order; for example, checked items 7 and 3
	 * give "7,3" when 7's key sorts first. With nothing checked it returns "", which the OK
	 * handler treats as "no remark".
	 */
	public String GetRemarkInText()
	{
		String remarkText = "";
		remarkList = Utilities.SortByKeys(remarkList);
		for (CartItemRemarkItem item : remarkList.values())
		{
			if (item.IsChecked())
			{
				if (!remarkText.equals(""))
					remarkText += ",";
				remarkText += item.GetId();
			}
		}
		return remarkText;
	}
	
	/**
	 * Returns true when no remark is forced, or when at least one forced remark is checked. For
	 * example, with forced remarks A and B and only B checked, it returns true.
	 */
	public boolean ForceChecking()
	{
		boolean hasForce = false;
		boolean hasChecked = false;
		for (CartItemRemarkItem remarkItem : remarkList.values())
		{
			if (remarkItem.IsForce())
			{
				hasForce = true;
				if (remarkItem.IsChecked())
					hasChecked = true;
			}
		}
		
		return !hasForce || hasForce && hasChecked;
	}
	
	// ***********************************PIN CHECK****************************
	private PinCode pinCode;

	protected View.OnClickListener pinEnterButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String pin = pinCode.GetPin();
			// An empty PIN sends nothing, and the PIN pad stays open.
			if (!pin.equals(""))
			{
				pinChecking(pin);
			}
		}
	};

	public void pinChecking(String pin)
	{
		Utilities.PromptLoading(mainActivity, true);
		mainActivity.networkConnection.SetMethodName("pinCheck");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("pin", pin);
		mainActivity.networkConnection.PostResult(pinCheckCallBack);
	}

	/**
	 * On result 0 the charge-area listener is removed, so the PIN is asked for only once per
	 * dialog, and the edit box is shown. A server error or a malformed reply raises an alert whose
	 * OK button shows the dialog again.
	 */
	protected NetworkResultCallBack pinCheckCallBack = new NetworkResultCallBack()
	{
		@Override
		public void Callback(final String result)
		{
			mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					String errorMessage = "";

					if (result != null && !result.equals(""))
					{
						try
						{
							JSONObject obj = new JSONObject(result);
							Utilities.Debug("result:" + result);

							if (obj.getInt("result") == 0)
							{
								cartItemRemarkListExtraChargeParent.setOnClickListener(null);
								ShowEditableExtraCharge(true);
								Show(true);
							}
							else
							{
								errorMessage = obj.getString("errorMessage");
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							errorMessage = "Invalid Pin";
						}
					}
					// A null or empty reply shows no alert, and the dialog is shown again.
					if (!errorMessage.equals(""))
					{
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", errorOkButtonListener);
					}
					else if (result == null || result.equals(""))
					{
						Show(true);
					}
				}
			});

			Utilities.PromptLoading(mainActivity, false);
		}
	};

	protected View.OnClickListener errorOkButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Show(true);
		}
	};
	
	/**
	 * Dismisses the dialog and nulls the views. Methods that use these fields would throw
	 * NullPointerException afterwards, so the instance must not be reused.
	 */
	public void Destroy()
	{
		cartItemRemarkListView.setAdapter(null);
		cartItemRemarkListView = null;
		cartItemRemarkListOthersText = null;
		cartItemRemarkListOthersTextView = null;
		cartItemRemarkListOKButtonText = null;
		cartItemRemarkListOKButton = null;
		cartItemRemarkListDialog.dismiss();
		cartItemRemarkListDialog = null;
		mainView = null;
	}
}
