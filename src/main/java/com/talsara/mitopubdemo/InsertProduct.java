/*
 * Runs the product list screen. It inflates a layout with sortable column headers and a ListView,
 * keeps one row object per item in two maps, and rebuilds the list adapter whenever the data, the
 * search filter or the sort order changes. Items come in through InsertItem, either from
 * GetItemList reading the item manager or from outside callbacks. Each row is stored under the
 * hash-code string of its view, and a second map links item ids to that key. Clicking a header
 * changes the sort field, clicking a row selects it, and the add, edit and remove callbacks open
 * the shared item editor or send a remove request to the server. Status, inform and branch lookup
 * tables are loaded by blocking server calls and feed both the row display and the editor's choice
 * lists.
 */
package com.talsara.mitopubdemo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsertProduct implements ImageCallBack, ModifyBaseCallBack, ItemListCallBack, SearchBarCallBack{
	private MainActivity mainActivity;
	private View mainView;
	
	private LinearLayout insertProductSortByNameButton;
	private LinearLayout insertProductSortByItemCodeButton;
	private LinearLayout insertProductSortByBasePriceButton;
	private LinearLayout insertProductSortByPriceButton;
	private LinearLayout insertProductSortByCategoryButton;
	private LinearLayout insertProductSortByAvailabilityButton;
	private LinearLayout insertProductSortByBranchButton;
	private LinearLayout insertProductSortByStatusButton;
	private LinearLayout insertProductSortByInformButton;
	private LinearLayout insertProductSortByChildButton;
	
	private TextView insertProductItemNameText;
	private TextView insertProductItemCodeText;
	private TextView insertProductBasePriceText;
	private TextView insertProductPriceText;
	private TextView insertProductCategoryText;
	private TextView insertProductAvailabilityText;
	private TextView insertProductBranchText;
	private TextView insertProductStatusText;
	private TextView insertProductInformText;
	private TextView insertProductChildText;
	private ListView insertProductItemListView;
	/**
	 * Shows the last refresh time, set by SetRefreshTime.
	 */
	private TextView insertProductRefreshTextView;
	
	/**
	 * Row objects keyed by the decimal string of their view's hashCode, which is the same key the
	 * row branch of onClickListener rebuilds from the clicked view.
	 */
	private Map<String, InsertItem> stockItemList;
	/**
	 * Maps an item id to its key in stockItemList. InsertItem, RemoveItem, Clear and the remove
	 * callback each change both maps together.
	 */
	private Map<Integer, String> stockItemIdMap;
	/**
	 * The row last clicked. Edit and remove act on it, and null means nothing is selected.
	 */
	private InsertItem selectedItem;
	private InsertItemCustomList insertItemCustomList;
	
	/**
	 * Branch id to name, filled by GetBranchList. Row branch names and the branch sort key are
	 * looked up here.
	 */
	private Map<Integer, String> branchList;
	/**
	 * Status id to item, filled by GetStatusList and read through GetStatus when rows are built.
	 */
	private Map<Integer, SpinnerItem> statusList;
	private Map<Integer, SpinnerItem> informList;
	
	/**
	 * Editor shared by add and edit. It also receives photos and the branch list.
	 */
	public CustomItem customItem;
	/**
	 * A single sort arrow, added to whichever header was clicked last.
	 */
	private SortingIcon sortingIcon;

	/**
	 * A fresh adapter is built on each UpdateView call.
	 */
	private InsertItemCustomList stockCustomList;
	private int categoryIndex = 1;
	/**
	 * Search text from TextChanged. While it is empty, every row passes the filter.
	 */
	private String filterText = "";
	
	/**
	 * Values come in pairs, ascending then descending, so every descending value has an odd
	 * ordinal. SortByItemName relies on that to reverse the order. BY_BARCODE_ID has no header
	 * button on this screen.
	 */
	public enum SORTING{BY_NAME, BY_NAME_DISORDER, BY_CODE, BY_CODE_DISORDER, BY_BASE_PRICE, BY_BASE_PRICE_DISORDER, BY_PRICE, BY_PRICE_DISORDER, 
		BY_CATEGORY, BY_CATEGORY_DISORDER, BY_AVAILABILITY, BY_AVAILABILITY_DISORDER, BY_BRANCH, BY_BRANCH_DISORDER, BY_STATUS, BY_STATUS_DISORDER, BY_BARCODE_ID, BY_BARCODE_ID_DISORDER, 
		BY_INFORM, BY_INFORM_DISORDER, BY_CHILD, BY_CHILD_DISORDER};
	/**
	 * The screen starts sorted ascending by name.
	 */
	private SORTING sorting = SORTING.BY_NAME;
	
	public InsertProduct(MainActivity activity)
	{
		this.mainActivity = activity;
		
		// Inflated without a parent. GetView hands this root to the host to attach.
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.insertproduct, null);
		
		insertProductSortByNameButton = (LinearLayout)mainView.findViewById(R.id.insertProduct_SortByNameButton);
		insertProductSortByItemCodeButton = (LinearLayout)mainView.findViewById(R.id.insertProduct_SortByItemCodeButton);
		insertProductSortByBasePriceButton = (LinearLayout)mainView.findViewById(R.id.insertProduct_SortByBasePriceButton);
		insertProductSortByPriceButton = (LinearLayout)mainView.findViewById(R.id.insertProduct_SortByPriceButton);
		insertProductSortByCategoryButton = (LinearLayout)mainView.findViewById(R.id.insertProduct_SortByCategoryButton);
		insertProductSortByAvailabilityButton = (LinearLayout)mainView.findViewById(R.id.insertProduct_SortByAvailabilityButton);
		insertProductSortByBranchButton = (LinearLayout)mainView.findViewById(R.id.insertProduct_SortByBranchButton);
		insertProductSortByStatusButton = (LinearLayout)mainView.findViewById(R.id.insertProduct_SortByStatusButton);
		insertProductSortByInformButton = (LinearLayout)mainView.findViewById(R.id.insertProduct_SortByInformButton);
		insertProductSortByChildButton = (LinearLayout)mainView.findViewById(R.id.insertProduct_SortByChildButton);
				
		// Each header label is passed through SetFont, and the field stores what SetFont returns.
		insertProductItemNameText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.insertProduct_ItemNameText), mainActivity.futuraLTMediumTypeFace);
		insertProductItemCodeText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.insertProduct_ItemCodeText), mainActivity.futuraLTMediumTypeFace);
		insertProductBasePriceText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.insertProduct_BasePriceText), mainActivity.futuraLTMediumTypeFace);
		insertProductPriceText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.insertProduct_PriceText), mainActivity.futuraLTMediumTypeFace);
		insertProductCategoryText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.insertProduct_CategoryText), mainActivity.futuraLTMediumTypeFace);
		insertProductAvailabilityText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.insertProduct_AvailabilityText), mainActivity.futuraLTMediumTypeFace);
		insertProductBranchText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.insertProduct_BranchText), mainActivity.futuraLTMediumTypeFace);
		insertProductStatusText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.insertProduct_StatusText), mainActivity.futuraLTMediumTypeFace);
		insertProductInformText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.insertProduct_InformText), mainActivity.futuraLTMediumTypeFace);
		insertProductChildText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.insertProduct_ChildText), mainActivity.futuraLTMediumTypeFace);
		
		insertProductItemListView = (ListView)mainView.findViewById(R.id.insertProduct_ItemList);
		
		insertProductRefreshTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.insertProduct_RefreshText), mainActivity.futuraLTMediumTypeFace);
		
		stockItemList = new HashMap<String, InsertItem>();
		stockItemIdMap = new HashMap<Integer, String>();
		
		branchList = new HashMap<Integer, String>();
		statusList = new HashMap<Integer, SpinnerItem>();
		informList = new HashMap<Integer, SpinnerItem>();
		
		// All ten headers share one listener, which tells them apart by identity. Item rows get
		// the same listener in InsertItem.
		insertProductSortByNameButton.setOnClickListener(onClickListener);
		insertProductSortByItemCodeButton.setOnClickListener(onClickListener);
		insertProductSortByBasePriceButton.setOnClickListener(onClickListener);
		insertProductSortByPriceButton.setOnClickListener(onClickListener);
		insertProductSortByCategoryButton.setOnClickListener(onClickListener);
		insertProductSortByAvailabilityButton.setOnClickListener(onClickListener);
		insertProductSortByBranchButton.setOnClickListener(onClickListener);
		insertProductSortByStatusButton.setOnClickListener(onClickListener);
		insertProductSortByInformButton.setOnClickListener(onClickListener);
		insertProductSortByChildButton.setOnClickListener(onClickListener);
		
		customItem = new CustomItem(mainActivity);
		sortingIcon = new SortingIcon(mainActivity);
		
		// GetItemHeight divides the list height by ten, and that height is zero before the first
		// layout, so the first UpdateView waits for this callback. The listener removes itself, so
		// it runs once.
		ViewTreeObserver viewTreeObserver = insertProductItemListView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(insertProductItemListView != null)
				{
					insertProductItemListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					UpdateView();
				}
			}
		});
	}
	
	/**
	 * Forwards layout changes to the editor, and does nothing if customItem is null.
	 */
	public void UpdateLayout()
	{
		if(customItem != null)
		{
			customItem.UpdateLayout();
		}
	}
	
	/**
	 * Shows the loading prompt, then hands off to GetItemList2 on a new thread. The prompt is
	 * hidden at the end of GetItemList2.
	 */
	public void GetItemList()
	{
		Utilities.PromptLoading(mainActivity, true);
		new Thread()
		{
			public void run()
			{
				GetItemList2();
			}
		}.start();
	}
	
	/**
	 * All the work runs on the UI thread through runOnUiThread, even when this is called from a
	 * worker thread. Each ItemData from the item manager goes through InsertItem, which adds or
	 * updates a row, then the list is rebuilt and the refresh time is stamped.
	 */
	public void GetItemList2()
	{
		mainActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Map<Integer, ItemData>itemList = mainActivity.itemManager.ItemList2();
				
				for(ItemData item:itemList.values())
				{
					InsertItem(item);
				}
				
				UpdateView();
				SetRefreshTime(new Date());
				Utilities.PromptLoading(mainActivity, false);
			}
		});
	}

	/**
	 * Blocking request to the server method getStatusList with the saved credentials. A reply with
	 * result 0 carries parallel statusId and statusName arrays paired by index. Any other result
	 * only logs errorMessage, and a null or empty reply leaves the old table untouched.
	 */
	public void GetStatusList()
	{
		mainActivity.networkConnection.SetMethodName("getStatusList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		String result = mainActivity.networkConnection.PostResult();
		if(result != null)
		{
			try
			{
				if(!result.equals(""))
				{
					JSONObject resultObject = new JSONObject(result);
					Utilities.Debug("result:" + result);
					if(resultObject.getInt("result") == 0)
					{
						JSONArray statusId = resultObject.getJSONArray("statusId");
						JSONArray statusName = resultObject.getJSONArray("statusName");
						
						// The table is cleared before the loop. If a JSONException stops it
						// part-way, for example because statusName is shorter than statusId, only
						// the entries read so far remain.
						statusList.clear();
						for(int i=0; i<statusId.length(); i++)
						{
							SpinnerItem item = new SpinnerItem(statusId.getInt(i), statusName.getString(i));
							statusList.put(item.id, item);
						}
					}
					else
					{
						Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same request and parsing as GetStatusList, sent to getInformList and reading the informId
	 * and informName arrays.
	 */
	public void GetInformList()
	{
		mainActivity.networkConnection.SetMethodName("getInformList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		String result = mainActivity.networkConnection.PostResult();
		if(result != null)
		{
			try
			{
				if(!result.equals(""))
				{
					JSONObject resultObject = new JSONObject(result);
					Utilities.Debug("result:" + result);
					if(resultObject.getInt("result") == 0)
					{
						JSONArray informId = resultObject.getJSONArray("informId");
						JSONArray informName = resultObject.getJSONArray("informName");
						
						informList.clear();
						for(int i=0; i<informId.length(); i++)
						{
							SpinnerItem item = new SpinnerItem(informId.getInt(i), informName.getString(i));
							informList.put(item.id, item);
						}
					}
					else
					{
						Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null for an unknown id, which includes any id asked for before GetStatusList has
	 * filled the table. Rows built then get a null status.
	 */
	public SpinnerItem GetStatus(int index)
	{
		SpinnerItem item = null;
		if(statusList.containsKey(index))
		{
			item = statusList.get(index);
		}
		return item;
	}
	
	/**
	 * Returns null for an id missing from informList.
	 */
	public SpinnerItem GetInform(int index)
	{
		SpinnerItem item = null;
		if(informList.containsKey(index))
		{
			item = informList.get(index);
		}
		return item;
	}
	
	/**
	 * Inverts the status table into name to id for the editor's choices. If two statuses share a
	 * name, the one met last in HashMap order wins.
	 */
	public Map<String, Integer> GetStatusListByNameAsId()
	{
		Map<String, Integer> newStatusList = new HashMap<String, Integer>();
		for(SpinnerItem item:statusList.values())
		{
			newStatusList.put(item.name, item.id);
		}
		return newStatusList;
	}
	
	/**
	 * Same inversion as GetStatusListByNameAsId, applied to the inform table.
	 */
	public Map<String, Integer> GetInformListByNameAsId()
	{
		Map<String, Integer> newInformList = new HashMap<String, Integer>();
		for(SpinnerItem item:informList.values())
		{
			newInformList.put(item.name, item.id);
		}
		return newInformList;
	}
	
	/**
	 * Row height chosen so that ten rows fill the list. It is zero before the list has been laid
	 * out.
	 */
	public int GetItemHeight()
	{
		return insertProductItemListView.getHeight() / 10;
	}
	
	/**
	 * Sends removeItem for the selected row's id without blocking, and does nothing when no row is
	 * selected. The reply is handled in removeSelectedItemCallBack, which also hides the loading
	 * prompt shown here.
	 */
	public void RemoveSelectedItem()
	{
		if(selectedItem != null)
		{
			Utilities.PromptLoading(mainActivity, true);
			mainActivity.networkConnection.SetMethodName("removeItem");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("itemId", "" + selectedItem.GetId());
			mainActivity.networkConnection.PostResult(removeSelectedItemCallBack);
		}
	}
	
	protected NetworkResultCallBack removeSelectedItemCallBack = new NetworkResultCallBack()
	{
		// Receives the raw reply and moves the work to the UI thread, because it touches views and
		// the row maps.
		public void Callback(final String result)
		{
			InsertProduct.this.mainActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Stays empty only when the server answers result 0. A null or empty reply,
					// unparsable JSON or a nonzero result each lead to an alert.
					String errorMessage = "";
					try
					{
						if(result != null)
						{
							if(!result.equals(""))
							{
								JSONObject resultObject = new JSONObject(result);
								Utilities.Debug("result:" + result);
								if(resultObject.getInt("result") == 0)
								{
									// selectedItem is read when the response arrives, not when the
									// request was sent. The row is dropped from both maps here and
									// destroyed.
									String itemKey = "" + selectedItem.GetView().hashCode();
									stockItemIdMap.remove(selectedItem.GetId());
									stockItemList.remove(itemKey);
									selectedItem.Destroy();
									selectedItem = null;
									
									// The list view is not rebuilt here; the item manager is asked
									// to refresh its item list instead.
									mainActivity.itemManager.UpdateItemList();
								}
								else
								{
									errorMessage = resultObject.getString("errorMessage");
								}
								
								mainActivity.itemManager.UpdateItemList();
							}
							else
							{
								errorMessage = "Failed to remove Item";
							}
						}
						else
						{
							errorMessage = "Failed to remove Item";
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						errorMessage = "Failed to remove Item";
					}
					
					if(!errorMessage.equals(""))
					{
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
					}
					
					// Reached on every path, so the prompt from RemoveSelectedItem is hidden
					// whether removal succeeded or failed.
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	protected View.OnClickListener onClickListener = new View.OnClickListener()
	{
		// Header clicks follow one rule. Clicking the column that is currently ascending switches
		// it to descending and turns the arrow to 270 degrees. Any other header click sets that
		// column ascending with the arrow at 90, whether it is the same column while descending or
		// a different column. Example from the start state BY_NAME: clicking name gives
		// BY_NAME_DISORDER, then clicking code gives BY_CODE, and clicking code again gives
		// BY_CODE_DISORDER.
		public void onClick(View v)
		{
			if(v == insertProductSortByNameButton)
			{
				if(sorting == SORTING.BY_NAME)
				{
					sorting = SORTING.BY_NAME_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_NAME;
					sortingIcon.SetRotation(90);
				}
				insertProductSortByNameButton.addView(sortingIcon.GetView());
				
				UpdateView();
			}
			else if(v == insertProductSortByItemCodeButton)
			{
				if(sorting == SORTING.BY_CODE)
				{
					sorting = SORTING.BY_CODE_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_CODE;
					sortingIcon.SetRotation(90);
				}
				insertProductSortByItemCodeButton.addView(sortingIcon.GetView());
				
				UpdateView();
			}
			else if(v == insertProductSortByBasePriceButton)
			{
				if(sorting == SORTING.BY_BASE_PRICE)
				{
					sorting = SORTING.BY_BASE_PRICE_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_BASE_PRICE;
					sortingIcon.SetRotation(90);
				}
				insertProductSortByBasePriceButton.addView(sortingIcon.GetView());
				
				UpdateView();
			}
			else if(v == insertProductSortByPriceButton)
			{
				if(sorting == SORTING.BY_PRICE)
				{
					sorting = SORTING.BY_PRICE_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_PRICE;
					sortingIcon.SetRotation(90);
				}
				insertProductSortByPriceButton.addView(sortingIcon.GetView());
				
				UpdateView();
			}
			else if(v == insertProductSortByCategoryButton)
			{
				if(sorting == SORTING.BY_CATEGORY)
				{
					sorting = SORTING.BY_CATEGORY_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_CATEGORY;
					sortingIcon.SetRotation(90);
				}
				insertProductSortByCategoryButton.addView(sortingIcon.GetView());
				
				UpdateView();
			}
			else if(v == insertProductSortByAvailabilityButton)
			{
				if(sorting == SORTING.BY_AVAILABILITY)
				{
					sorting = SORTING.BY_AVAILABILITY_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_AVAILABILITY;
					sortingIcon.SetRotation(90);
				}
				insertProductSortByAvailabilityButton.addView(sortingIcon.GetView());
				
				UpdateView();
			}
			else if(v == insertProductSortByBranchButton)
			{
				if(sorting == SORTING.BY_BRANCH)
				{
					sorting = SORTING.BY_BRANCH_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_BRANCH;
					sortingIcon.SetRotation(90);
				}
				insertProductSortByBranchButton.addView(sortingIcon.GetView());
				
				UpdateView();
			}
			else if(v == insertProductSortByStatusButton)
			{
				if(sorting == SORTING.BY_STATUS)
				{
					sorting = SORTING.BY_STATUS_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_STATUS;
					sortingIcon.SetRotation(90);
				}
				insertProductSortByStatusButton.addView(sortingIcon.GetView());
				
				UpdateView();
			}
			else if(v == insertProductSortByInformButton)
			{
				if(sorting == SORTING.BY_INFORM)
				{
					sorting = SORTING.BY_INFORM_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_INFORM;
					sortingIcon.SetRotation(90);
				}
				insertProductSortByInformButton.addView(sortingIcon.GetView());
				
				UpdateView();
			}
			else if(v == insertProductSortByChildButton)
			{
				if(sorting == SORTING.BY_CHILD)
				{
					sorting = SORTING.BY_CHILD_DISORDER;
					sortingIcon.SetRotation(270);
				}
				else
				{
					sorting = SORTING.BY_CHILD;
					sortingIcon.SetRotation(90);
				}
				insertProductSortByChildButton.addView(sortingIcon.GetView());
				
				UpdateView();
			}
			else
			{
				// The clicked view is not a header, so it is treated as a row and looked up by its
				// hash string. Clicks on views with no entry are ignored.
				String key = "" + v.hashCode();
				if(stockItemList.containsKey(key))
				{
					selectedItem = stockItemList.get(key);
					ItemClicked(v);
				}
			}
		}
	};
	
	/**
	 * Passed to the confirmation dialog as the action for Yes.
	 */
	protected View.OnClickListener removeItemListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			RemoveSelectedItem();
		}
	};
	
	/**
	 * Paints the row whose view is v light gray and makes every other row transparent, so at most
	 * one row looks selected.
	 */
	public void ItemClicked(View v)
	{
		for(InsertItem item:stockItemList.values())
		{
			if(item.GetView() == v)
			{
				item.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
			}
			else
			{
				item.GetView().setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
	
	/**
	 * The dialog's Yes runs removeItemListener, which sends the request; No has no action.
	 */
	public void RemoveItemConfirmation()
	{
		if(selectedItem != null)
		{
			Utilities.PromptDialog(mainActivity, "Confirmation", "Remove " + selectedItem.GetName() + "?", "Yes", "No", removeItemListener, null);
		}
	}
	
	/**
	 * Destroys every row, empties both row maps and the branch table, and removes the sort arrow.
	 * The rebuild then sets a null adapter. The status and inform tables and the current sort
	 * order are kept.
	 */
	public void Clear()
	{
		selectedItem = null;
		for(InsertItem item:stockItemList.values())
		{
			item.Destroy();
		}
		
		branchList.clear();
		
		sortingIcon.Remove();
		
		stockItemList.clear();
		stockItemIdMap.clear();
		
		UpdateView();
	}
	
	public View GetView()
	{
		return mainView;
	}

	/**
	 * Photos from either source reach the editor with an empty path string.
	 */
	@Override
	public void GetSnapPhoto(Bitmap image)
	{
		if(customItem != null)
		{
			customItem.SetImage("", image);
		}
	}
	
	@Override
	public void GetDirectoryImage(Bitmap image)
	{
		if(customItem != null)
		{
			customItem.SetImage("", image);
		}
	}
	
	/**
	 * Prepares the editor for the selected row. It clears the editor, loads the status, inform and
	 * item-name choices, copies every field of the row into it, starts its item, price and remark
	 * lists, and shows it. The second Show argument is false here, where AddButtonPressed passes
	 * true.
	 */
	@Override
	public void EditButtonPressed()
	{
		if(selectedItem != null)
		{
			customItem.Clear();
			customItem.UpdateStatusList(GetStatusListByNameAsId());
			customItem.UpdateInformList(GetInformListByNameAsId());
			
			// Names are collected in HashMap order rather than sorted, and duplicates are kept.
			String[] itemNameList = new String[stockItemList.size()];
			int i = 0;
			for(InsertItem item:stockItemList.values())
			{
				itemNameList[i] = item.GetName();
				i++;
			}
			customItem.UpdateItemNameList(itemNameList);
			
			customItem.SetData(selectedItem.GetId(), selectedItem.GetName(), selectedItem.GetItemCode(), 
					selectedItem.GetCategory(), 
					selectedItem.GetBasePrice(), selectedItem.GetPrice(), selectedItem.GetAvailability(), selectedItem.GetBranchName(), 
					selectedItem.GetStatus(), selectedItem.GetInformText(), selectedItem.GetChild(), 
					selectedItem.GetChildValue(), selectedItem.GetBundle(), selectedItem.ShowOnReport());
			customItem.GetItemList();
			customItem.GetItemPriceList();
			customItem.GetRemarkList();
			customItem.Show(true, false);
		}
		else
		{
			Utilities.PromptAlert(mainActivity, "Error", "Please select an item to edit", "OK");
		}
	}

	/**
	 * Same setup as editing, but without SetData or the price list, and with true as the second
	 * Show argument. No selection is needed.
	 */
	@Override
	public void AddButtonPressed()
	{
		customItem.Clear();
		customItem.GetItemList();
		customItem.UpdateStatusList(GetStatusListByNameAsId());
		customItem.UpdateInformList(GetInformListByNameAsId());
		
		String[] itemNameList = new String[stockItemList.size()];
		int i = 0;
		for(InsertItem item:stockItemList.values())
		{
			itemNameList[i] = item.GetName();
			i++;
		}
		customItem.UpdateItemNameList(itemNameList);
		
		customItem.GetRemarkList();
		customItem.Show(true, true);
	}

	@Override
	public void RemoveButtonPressed()
	{
		if(selectedItem != null)
		{
			RemoveItemConfirmation();
		}
		else
		{
			Utilities.PromptAlert(mainActivity, "Error", "Please select an item to remove", "OK");
		}
	}

	/**
	 * Stores the search text and rebuilds the list. SortByItemName lowercases names and codes but
	 * uses the filter as given.
	 */
	@Override
	public void TextChanged(String text)
	{
		filterText = text;
		UpdateView();
	}
	
	/**
	 * Adds a row for a new item id or updates the existing row for a known one. Null items and
	 * items with status 4 return early, so an existing row for such an item keeps its old data.
	 * Price is passed as 0 and category as an empty string. Branch, status, inform and child names
	 * are looked up from tables that must already be loaded, otherwise they come out null.
	 */
	@Override
	public void InsertItem(ItemData itemData)
	{
		if(itemData == null)
			return;
		
		if(itemData.status == 4)
			return;
		
		Map<Integer, ItemPriceData> itemPriceDataList = itemData.itemPriceDataList;
		
		if(stockItemIdMap.containsKey(itemData.itemId))
		{
			InsertItem item = stockItemList.get(stockItemIdMap.get(itemData.itemId));
			if(item != null)
			{
				item.SetData(itemData.itemId, itemData.itemName, itemData.basePrice, 0, "", itemData.availability, 
						GetStatus(itemData.status), itemData.barcodeId, itemData.image, itemData.branch, branchList.get(itemData.branch), 
						itemData.itemCode, GetInform(itemData.inform), itemData.child, mainActivity.itemManager.GetItemName(itemData.child), 
						itemData.childValue, itemData.isBundle, itemData.forReport);
			}
			// Put back under the same key, since the row and its view are reused.
			stockItemIdMap.remove(itemData.itemId);
			stockItemIdMap.put(itemData.itemId, "" + item.GetView().hashCode());
		}
		else
		{
			// The new row gets onClickListener, whose row branch finds the row again by its view
			// hash.
			InsertItem item = new InsertItem(mainActivity, onClickListener);
			item.SetData(itemData.itemId, itemData.itemName, itemData.basePrice, 0, "", itemData.availability,
					GetStatus(itemData.status), itemData.barcodeId, itemData.image, itemData.branch, branchList.get(itemData.branch), 
					itemData.itemCode, GetInform(itemData.inform), itemData.child, mainActivity.itemManager.GetItemName(itemData.child), 
					itemData.childValue, itemData.isBundle, itemData.forReport);
			
			stockItemList.put("" + item.GetView().hashCode(), item);
			stockItemIdMap.put(itemData.itemId, "" + item.GetView().hashCode());
		}
	}

	/**
	 * Blocking getBranch request. On result 0 it fills branchList with id to name and gives the
	 * editor a name to id copy, both built from the same parallel id and name arrays. branchList
	 * is cleared first, and the editor gets the new table only if parsing finishes.
	 */
	public void GetBranchList()
	{
		mainActivity.networkConnection.SetMethodName("getBranch");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("username", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		String result = mainActivity.networkConnection.PostResult();
		if(result != null && !result.equals(""))
		{
			try
			{
				JSONObject resultObject = new JSONObject(result);
				Utilities.Debug("result:" + result);
				if(resultObject.getInt("result") == 0)
				{
					Map<String, Integer> branchList2 = new HashMap<String, Integer>();
					
					branchList.clear();
					JSONArray idArray = resultObject.getJSONArray("id");
					JSONArray nameArray = resultObject.getJSONArray("name");
					for(int i=0; i<idArray.length(); i++)
					{
						branchList.put(idArray.getInt(i), nameArray.getString(i));
						branchList2.put(nameArray.getString(i), idArray.getInt(i));
					}
					
					customItem.SetBranchList(branchList2);
				}
				else
				{
					Utilities.Debug("Error:" + resultObject.getString("errorMessage"));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * First clears every parent callback. Then, for each item with a positive child id, it finds
	 * the first row whose id matches and sets the item as that row's parent callback. A child id
	 * with no matching row stays unlinked. The nested loops make the cost grow with the square of
	 * the row count.
	 */
	public void UpdateChildCallBack()
	{
		for(InsertItem item:stockItemList.values())
		{
			item.SetParentCallBack(null);
		}
		for(InsertItem item:stockItemList.values())
		{
			if(item.GetChild() > 0)
			{
				for(InsertItem item2:stockItemList.values())
				{
					if(item.GetChild() == item2.GetId())
					{
						item2.SetParentCallBack(item);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Only the day-and-month text is compared with today's, so a date with the same day and month
	 * in another year also reads as Today. Otherwise the day, month and time are shown.
	 */
	@Override
	public void SetRefreshTime(Date date)
	{
		String dateTime = Utilities.FormatDate(date, "dd MMM, hh:mma");
		if(Utilities.FormatDate(date, "dd MMM").equals(Utilities.FormatDate(new Date(), "dd MMM")))
		{
			dateTime = "Today, " + Utilities.FormatDate(date, "hh:mma");
		}
		insertProductRefreshTextView.setText("Updated at " + dateTime);
	}
	
	/**
	 * Rebuilds the list from scratch. It relinks children, gets the filtered and sorted key order,
	 * fills parallel row and name arrays in that order, and sets a new adapter. It is synchronized
	 * on this object because it is reached from click handlers, the layout listener and data
	 * loads.
	 */
	@Override
	public synchronized void UpdateView()
	{
		UpdateChildCallBack();
		
		if(stockItemList.size() > 0)
		{
			Map<String, String> sortedMap = SortByItemName();
			if(sortedMap.size() > 0)
			{
				int i = 0;
				String[] name = new String[sortedMap.size()];
				InsertItem[] item = new InsertItem[sortedMap.size()];
				for(Map.Entry<String, String> entry:sortedMap.entrySet())
				{
					// Each value in sortedMap is a stockItemList key. The child name is refreshed
					// before the row's name is read.
					item[i] = stockItemList.get(entry.getValue());
					item[i].UpdateChildName();
					name[i] = item[i].GetName();
					i++;
				}
				
				// Saving and restoring the ListView state around the adapter swap keeps the scroll
				// position instead of jumping back to the top.
				Parcelable state = insertProductItemListView.onSaveInstanceState();
				stockCustomList = new InsertItemCustomList(mainActivity, item, name, GetItemHeight());
		        insertProductItemListView.setAdapter(stockCustomList);
		        stockCustomList.notifyDataSetChanged();
		        insertProductItemListView.onRestoreInstanceState(state);
			}
			else
			{
				// Every row was filtered out, so the list is emptied.
				insertProductItemListView.setAdapter(null);
			}
		}
		else
		{
			insertProductItemListView.setAdapter(null);
		}
	}

	/**
	 * Drops the row for this id from both maps and destroys it. Unknown ids are ignored, and the
	 * list is not rebuilt here.
	 */
	@Override
	public void RemoveItem(int itemId)
	{
		Utilities.Debug("RemoveItem" + itemId);
		if(stockItemIdMap.containsKey(itemId))
		{
			String viewId = stockItemIdMap.get(itemId);
			if(stockItemList.containsKey(viewId))
			{
				InsertItem item = stockItemList.get(viewId);
				stockItemIdMap.remove(itemId);
				stockItemList.remove(viewId);
				item.Destroy();
			}
		}
	}

	/**
	 * Changes one row's availability in place through the id to key map, without a rebuild.
	 * Unknown ids are ignored.
	 */
	@Override
	public void UpdateItemAvailability(int itemId, int availability)
	{
		if(stockItemIdMap.containsKey(itemId))
		{
			String key = stockItemIdMap.get(itemId);
			if(stockItemList.containsKey(key))
			{
				stockItemList.get(key).UpdateAvailability(availability);
			}
		}
	}

	/**
	 * Returns a map from sort key to stockItemList key, ordered by Utilities.SortByKeys. A row
	 * passes the filter when the filter is empty or appears in its lowercased name or item code.
	 * Each passing row gets a text key for the current sort field.
	 */
	public Map<String, String> SortByItemName()
	{
		Map<String, String> sortedMap = new HashMap<String, String>();
		
		int i=0;
		for(String key:stockItemList.keySet())
		{
			InsertItem item = stockItemList.get(key);
			
    		boolean include = false;
			
			if(filterText.equals(""))
			{
				include = true;
			}
			else
			if(item.GetName().toLowerCase().contains(filterText))
			{
				include = true;
			}
			else
			if(item.GetItemCode().toLowerCase().contains(filterText))
			{
				include = true;
			}
			else
			{
				include = false;
			}
			
			if(include)
			{
				// The running index i is appended to every key, after a "\0" separator, so two
				// items with the same name, code or price still get distinct HashMap keys and
				// neither is dropped. Example: two items named "Apple" give "apple", the
				// separator and "0", and "apple", the separator and "1". The index only breaks
				// ties, and since it is compared as text, index 10 sorts before index 2.
				String sortingText = item.GetName().toLowerCase() + "\0" + i;
				// The switch overwrites the name key set just above. BY_INFORM and
				// BY_INFORM_DISORDER have no case, so they keep sorting by name.
				switch(sorting)
				{
					case BY_NAME:
					case BY_NAME_DISORDER:
						sortingText = item.GetName().toLowerCase() + "\0" + i;
						break;
					case BY_CODE:
					case BY_CODE_DISORDER:
						sortingText = item.GetItemCodeInText() + "\0" + i;
						break;
					case BY_BASE_PRICE:
					case BY_BASE_PRICE_DISORDER:
						// Zero-padding to width 10 makes string order match numeric order for
						// non-negative values. Example: 5.5 becomes "0000005.50" and 12 becomes
						// "0000012.00".
						sortingText = String.format("%010.2f", item.GetBasePrice()) + "\0" + i;
						break;
					case BY_PRICE:
					case BY_PRICE_DISORDER:
						sortingText = String.format("%010.2f", item.GetPrice()) + "\0" + i;
						break;
					case BY_CATEGORY:
					case BY_CATEGORY_DISORDER:
						sortingText = item.GetCategory().toLowerCase() + "\0" + i;
						break;
					case BY_AVAILABILITY:
					case BY_AVAILABILITY_DISORDER:
						// Cast to long so that %d accepts it, then padded to ten digits so that
						// text order follows numeric order for non-negative values.
						sortingText = String.format("%010d", (long) item.GetAvailability()) + "\0" + i;
						break;
					case BY_BRANCH:
					case BY_BRANCH_DISORDER:
						// A branch id missing from branchList produces the text null in the key.
						sortingText = branchList.get(item.GetBranch()) + "\0" + i;
						break;
					case BY_STATUS:
					case BY_STATUS_DISORDER:
						sortingText = item.GetStatusText().toLowerCase() + "\0" + i;
						break;
					case  BY_BARCODE_ID:
					case  BY_BARCODE_ID_DISORDER:
						sortingText = item.GetBarcodeId().toLowerCase() + "\0" + i;
						break;
					case BY_CHILD:
					case BY_CHILD_DISORDER:
						sortingText = item.GetChildName().toLowerCase() + "\0" + i;
						break;
				}
				
				sortedMap.put(sortingText, key);
				
				i++;
			}
		}
		
		// Descending order: prefix each key with a decreasing index so the final key sort reverses it
		if(sorting.ordinal() % 2 == 1)
		{
			Map<String, String> sortedTempMap = new HashMap<String, String>();
			sortedMap = Utilities.SortByKeys(sortedMap);
			// Example with keys a, b and c in ascending order: they become 00003_a, 00002_b and
			// 00001_c, and the final sort gives c, b, a. Five digits keep this order for up to
			// 99999 rows.
			i=sortedMap.size();
			for(Map.Entry<String, String> entry:sortedMap.entrySet())
			{
				sortedTempMap.put(String.format("%05d", i) + "_" + entry.getKey(), entry.getValue());
				i--;
			}
			sortedMap = sortedTempMap;
		}
		
		// Both directions finish with this sort of the keys.
		sortedMap = Utilities.SortByKeys(sortedMap);
		
		return sortedMap;
	}

	@Override
	public void ImageLoaded(int itemId, Bitmap img)
	{
	}

	/**
	 * Minimizes the editor, passing false. Nothing happens if customItem is null.
	 */
	@Override
	public void CloseDialog()
	{
		if(customItem != null)
		{
			customItem.Minimize(false);
		}
	}
}
