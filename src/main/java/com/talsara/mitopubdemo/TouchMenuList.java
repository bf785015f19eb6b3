package com.talsara.mitopubdemo;

import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Grid of menu items that is filtered by search text and sorted. Each item is keyed by the
 * hashCode of its view, as a string.
 */
public class TouchMenuList {

	private MainActivity mainActivity;

	private GridView menuListItemListView;

	/**
	 * This is call back interface
	 */
	private MenuListCallBack 	menuListCallBack;

	/**
	 * This view is the main view for this class
	 */
	private View mainView;

	/**
	 * This map is used to get the item list and corresponding view items
	 */
	private Map<String, TouchMenuItem> menuItemList;
	/**
	 * Maps item id to the view-hash key used in menuItemList. The two maps must always be changed
	 * together.
	 */
	private Map<Integer, String> menuItemListMap;

	/**
	 * This map is used to get the status text by status index
	 */
	private Map<Integer, String> statusList;


	/**
	 * These two fields are used to control the text changing function
	 */
	private String filterText = "";
	private int searchCount = 0;

	private boolean hasFullMatched = false;
	/**
	 * This integer is used to control the grid view size
	 */
	private int touchItemListWidth = 0;
	private int touchItemListHeight = 0;

	private int colorCounter = 0;

	private SortingIcon sortingIcon;
	private SortItem sortItem;

	/**
	 * This is enum is used to control the sorting method
	 */
	public enum SORTING{
		BY_NAME,
		BY_NAME_DISORDER,
		BY_ITEM_CODE,
		BY_ITEM_CODE_DISORDER,
		BY_PRICE,
		BY_PRICE_DISORDER,
		BY_STATUS,
		BY_STATUS_DISORDER,
	}
	private SORTING sorting = SORTING.BY_NAME_DISORDER;
	/**
	 * Callback function for menu item click
	 */
	protected OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Utilities.Debug("menuItemList " + menuItemList);
			// Only views registered through InsertMenuItem are found here, since the key is the
			// view's hashCode.
			if(menuItemList != null && menuItemList.containsKey(v.hashCode() + ""))
			{
				TouchMenuItem item = menuItemList.get(v.hashCode() + "");
				Utilities.Debug("item.GetStatus() " + item.GetStatus());
				// Items with status 4 do not notify the callback.
				if(item.GetStatus() != 4)
				{
					Utilities.Debug("menuListCallBack " + menuListCallBack);
					if(menuListCallBack != null)
					{
						menuListCallBack.SelectItem(item.GetId(), item.GetCategoryId());
					}
				}
			}
		}
	};

	/**
	 * Callback function for menu item long click
	 */
	protected OnLongClickListener onLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Only accounts with accType 2 or lower open the SortItem panel, which consumes the
			// long press. Otherwise returning false leaves the long press unconsumed.
			if(mainActivity.accType <= 2)
			{
				if(menuItemList != null && menuItemList.containsKey(v.hashCode() + ""))
				{
					TouchMenuItem item = menuItemList.get(v.hashCode() + "");
					sortItem.Clear();
					sortItem.SetData(item.GetId(), item.GetCategoryId());
					sortItem.GetItemList();
					sortItem.Show(true);
					return true;
				}
			}
			return false;
		}
	};


	/**
	 * This is constructor for this class
	 * @param activity
	 */
	public TouchMenuList(MainActivity activity){

		mainActivity = activity;

		mainView = mainActivity.getLayoutInflater().inflate(R.layout.touchmenulist, null);

		menuListItemListView = (GridView) mainView.findViewById(R.id.touchItemList_ItemList);

		menuItemList = new HashMap<String, TouchMenuItem>();
		menuItemListMap = new HashMap<Integer, String>();

		statusList = new HashMap<Integer, String>();

		sortingIcon = new SortingIcon(mainActivity);
		sortItem = new SortItem(mainActivity);

		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);

		sorting = SORTING.BY_NAME_DISORDER;

		ViewTreeObserver viewTreeObserver = menuListItemListView.getViewTreeObserver(); 
		// Measures the grid once and then removes itself. Until then the width is 0, so items get
		// height 0.
		viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if(menuListItemListView != null)
				{
					menuListItemListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					touchItemListWidth = menuListItemListView.getMeasuredWidth();
					touchItemListHeight = menuListItemListView.getMeasuredHeight();
					UpdateViewList();
				}
			}
		});
	}

	public void SetStatusList(Map<Integer, String> statusList)
	{
		this.statusList = statusList;
	}

	public String GetStatus(int statusidx)
	{
		String status = "";
		if(statusList.containsKey(statusidx))
		{
			status = statusList.get(statusidx);
		}
		return status;
	}

	/**
	 * This function is used to set call back interface 
	 */
	public void SetCallBack(MenuListCallBack callBack){
		menuListCallBack = callBack;
	}

	public void InsertMenuItem(ItemData itemData, ItemPriceData itemPriceData)
	{
		// Re-inserting a known item id updates the existing view in place. The grid is not redrawn
		// until UpdateViewList runs.
		if(menuItemListMap.containsKey(itemData.itemId))
		{
			String viewId = menuItemListMap.get(itemData.itemId);
			TouchMenuItem item = menuItemList.get(viewId);
			item.Set(itemData.itemName, itemData.itemId, itemData.barcodeId, itemPriceData.categoryName, itemPriceData.price, itemData.itemCode, itemData.image, itemData.status, itemPriceData.categoryId, itemPriceData.prior);
		}
		else
		{
			TouchMenuItem item = new TouchMenuItem(mainActivity, onClickListener, onLongClickListener);
			item.Set(itemData.itemName, itemData.itemId, itemData.barcodeId, itemPriceData.categoryName, itemPriceData.price, itemData.itemCode, itemData.image, itemData.status, itemPriceData.categoryId, itemPriceData.prior);
			menuItemList.put(item.GetView().hashCode() + "", item);
			menuItemListMap.put(itemData.itemId, item.GetView().hashCode() + "");
		}
	}

	public void RemoveItem(int itemId)
	{

		if(menuItemListMap.containsKey(itemId))
		{
			String viewId = menuItemListMap.get(itemId);
			menuItemList.remove(viewId);
			menuItemListMap.remove(itemId);
			UpdateViewList();
		}
	}

	/**
	 * Case-insensitive "contains" test that is false when either text is empty. An exact match
	 * sets hasFullMatched, which only SortByTitle resets.
	 */
	public boolean compareText(String text1, String text2)
	{
		boolean result = true;
		if(text1.equals("") || text2.equals(""))
		{
			result =false;
		}
		else
		{
			if(text1.toLowerCase().contains(text2.toLowerCase()))
			{
				if(text1.toLowerCase().equals(text2.toLowerCase()))
				{
					hasFullMatched = true;
				}
			}
			else
			{
				result = false;
			}
		}
		return result;
	}

	public boolean HasFullMatched()
	{
		return hasFullMatched;
	}

	public Map<String, String> SortByTitle()
	{
		Map<String, String> nameItemList = new HashMap<String, String>();
		int cnt = 0;
		String viewId;
		hasFullMatched = false;
		for(String key : menuItemList.keySet()){
			TouchMenuItem item = menuItemList.get(key);

			boolean nameFind = compareText(item.GetName(), filterText);
			boolean itemCodeFind = compareText(item.GetItemCode(), filterText);
			if(filterText.equals("") || nameFind || itemCodeFind)
			{
				// Example: prior 2, sorted by name, cnt 7 gives "         2" plus the lowercase name,
				// "\0" and 7. Items of the same prior follow the chosen column, and the counter
				// keeps equal values apart.
				String sortText = item.GetName().toLowerCase();
				switch (sorting) {
					case BY_ITEM_CODE:
					case BY_ITEM_CODE_DISORDER:
						sortText = item.GetItemCode().toLowerCase();
						break;
					case BY_PRICE:
					case BY_PRICE_DISORDER:
						sortText = String.format("%010.2f", item.GetPrice());
						break;
					case BY_STATUS:
					case BY_STATUS_DISORDER:
						sortText = String.format("%010d", item.GetStatus());
						break;
					default:
						break;
				}
				viewId = String.format("%10d", item.GetPrior()) + sortText + "\0" + cnt;
				nameItemList.put(viewId, key);
				cnt ++;
			}
		}

		// For a descending sort, iteration must follow the sorted keys for the reversal to hold.
		if(sorting.ordinal() % 2 == 1)
		{		
			// Prefix descending indices so the final key sort reverses the order
			Map<String, String> nameItemListForReGenerateIdx = new HashMap<String, String>();
			nameItemList = Utilities.SortByKeys(nameItemList);
			cnt = nameItemList.size();
			for (Entry<String, String> entry : nameItemList.entrySet()) {

				// With 3 entries, the first gets "00003_" and the last "00001_".
				viewId = String.format("%05d",cnt) + "_" + entry.getKey();
				nameItemListForReGenerateIdx.put(viewId, entry.getValue());
				cnt --;
			}
			nameItemList = nameItemListForReGenerateIdx;
		}
		// Number of items that passed the filter, returned by SearchCount.
		searchCount = nameItemList.size();

		nameItemList = Utilities.SortByKeys(nameItemList);

		return nameItemList;
	}


	public int SearchCount()
	{
		return searchCount;
	}

	/**
	 * This function is used to update the item list
	 */
	public void UpdateViewList(){

		if(menuItemList.size() > 0)
		{
			Map<String, String> itemListBySorting = SortByTitle();
			if(itemListBySorting.size() > 0)
			{
				String[] name;
				TouchMenuItem[] item;

				name = new String[itemListBySorting.size()];
				item = new TouchMenuItem[itemListBySorting.size()];
				int cnt = 0;
				colorCounter = 0;
				for (Entry<String, String> entry : itemListBySorting.entrySet()) {
					item[cnt] = menuItemList.get(entry.getValue());
					name[cnt] = item[cnt].GetName();
					// Item height is a fifth of the measured grid width, e.g. 1000 gives 200.
					item[cnt].UpdateView(touchItemListWidth/5);
					// Colours cycle through itemColors keys 1..size. With 3 colours, items get
					// 1,2,3,1,… A missing key leaves the item's colour unchanged.
					if(colorCounter  >= mainActivity.itemColors.size())
					{
						colorCounter = 0;
					}
					if(mainActivity.itemColors.containsKey(colorCounter + 1))
					{
						item[cnt].SetBgColor(mainActivity.itemColors.get(colorCounter + 1));
					}
					colorCounter++;
					cnt++;
				}

				// The grid state is saved and restored around the adapter swap, so refiltering
				// keeps the scroll position.
				Parcelable state = menuListItemListView.onSaveInstanceState();

				TouchMenuCustomList touchListCustomList = new TouchMenuCustomList(mainActivity, item, name);
				menuListItemListView.setAdapter(touchListCustomList);
				touchListCustomList.notifyDataSetChanged();

				menuListItemListView.onRestoreInstanceState(state);
			}
			else
			{
				menuListItemListView.setAdapter(null);
			}
		}
		else
		{
			menuListItemListView.setAdapter(null);
		}
	}

	public void TextChanged(String searchText)
	{
		filterText = searchText;
		UpdateViewList();
	}

	public void SortingBy(LinearLayout panelLayout, SORTING sortBy)
	{
		// Selecting the current sort again moves to the next constant. BY_STATUS_DISORDER
		// therefore must not be passed while it is current, because no constant follows it.
		if(sorting == sortBy)
		{
			sorting = SORTING.values()[sortBy.ordinal() + 1];
			sortingIcon.SetRotation(270f);
		}
		else
		{
			sorting = sortBy;
			sortingIcon.SetRotation(90f);
		}
		panelLayout.addView(sortingIcon.GetView());
		UpdateViewList();
	}

	/**
	 * This function is used to clear original data
	 */
	public void Clear()
	{
		sorting = SORTING.BY_NAME_DISORDER;
		for(TouchMenuItem item : menuItemList.values())
		{
			item.Destroy();
		}
		sortingIcon.Remove();
		menuItemList.clear();
		menuItemListMap.clear();
		// This also empties the map given to SetStatusList, since it is held by reference.
		statusList.clear();
		menuListItemListView.setAdapter(null);
	}

	/**
	 * This function is used to clear corresponding memory
	 */
	public void Destroy()
	{
		Clear();
		// After this, every method except GetView throws.
		menuListItemListView = null;
		sortingIcon = null;
		menuItemList = null;
		menuItemListMap = null;
		statusList = null;
		mainView = null;
	}

	/**
	 * This function is used to get main view
	 * @return main view
	 */
	public View GetView(){
		return mainView;
	}

}
