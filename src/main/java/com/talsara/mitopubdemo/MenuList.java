/*
 * Builds a sortable, filterable list of menu items inside an inflated layout. Items are inserted
 * or updated by item id. Each is stored under a key made from its row view's hash code, which is
 * how the shared click listener finds the item behind a tapped row. Each refresh through
 * UpdateViewList rebuilds a string-keyed map whose key order gives the display order, applies the
 * text filter, and sets a new adapter on the ListView while keeping its scroll state. Sort buttons
 * switch between ascending and descending for one field, and tapped items are reported through
 * MenuListCallBack.
 */
package com.talsara.mitopubdemo;

import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class MenuList
{
	/**
	 * Each field has its ascending constant followed directly by its descending one, so every
	 * descending value sits at an odd ordinal one above its partner; SortByTitle and SortingBy
	 * depend on this order.
	 */
	public enum SORTING
	{
		BY_NAME,
		BY_NAME_DISORDER,
		BY_ITEM_CODE,
		BY_ITEM_CODE_DISORDER,
		BY_PRICE,
		BY_PRICE_DISORDER,
		BY_STATUS,
		BY_STATUS_DISORDER
	}
	
	
	private MainActivity mainActivity;
	
	private View mainView;
	private TextView menuListItemName, menuListItemCode, menuListItemPrice;
	private LinearLayout menuListSortByNameButton, menuListSortByCodeButton, menuListSortByPriceButton;
	private ListView menuListItemListView;
	
	private SortingIcon sortingIcon;
	
	/**
	 * Items keyed by the string form of their row view's hash code, the same key onClickListener
	 * builds from a tapped view.
	 */
	private Map<String, MenuItem> menuItemList;
	/**
	 * menuItemListMap maps an item id to that view key; statusList maps a status index to its
	 * text.
	 */
	private Map<Integer, String> menuItemListMap, statusList;
	
	private MenuListCallBack menuListCallBack;
	
	/**
	 * Current search text; an empty string means every item is shown.
	 */
	private String filterText = "";
	/**
	 * Number of rows kept by the last SortByTitle after filtering.
	 */
	private int searchCount = 0;
	/**
	 * Set by compareText when the filter equals a name or code ignoring case, and reset at the
	 * start of each SortByTitle.
	 */
	private boolean hasFullMatched = false;
	
	private SORTING sorting = SORTING.BY_NAME;
	
	public MenuList(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.menulist, null);
		
		menuListItemName = Utilities.SetFont(mainActivity, (TextView)(mainView.findViewById(R.id.menuList_ItemNameText)), mainActivity.futuraLTMediumTypeFace);
		menuListItemCode = Utilities.SetFont(mainActivity, (TextView)(mainView.findViewById(R.id.menuList_ItemCodeText)), mainActivity.futuraLTMediumTypeFace);
		menuListItemPrice = Utilities.SetFont(mainActivity, (TextView)(mainView.findViewById(R.id.menuList_PriceText)), mainActivity.futuraLTMediumTypeFace);
		menuListSortByNameButton = (LinearLayout)(mainView.findViewById(R.id.menuList_SortByNameButton));
		menuListSortByCodeButton = (LinearLayout)(mainView.findViewById(R.id.menuList_SortByCodeButton));
		menuListSortByPriceButton = (LinearLayout)(mainView.findViewById(R.id.menuList_SortByPriceButton));
		menuListItemListView = (ListView)(mainView.findViewById(R.id.menuList_ItemList));
		
		menuListSortByNameButton.setOnClickListener(onClickListener);
		menuListSortByCodeButton.setOnClickListener(onClickListener);
		menuListSortByPriceButton.setOnClickListener(onClickListener);
		
		menuItemList = new HashMap<String, MenuItem>();
		menuItemListMap = new HashMap<Integer, String>();
		statusList = new HashMap<Integer, String>();

		sortingIcon = new SortingIcon(mainActivity);
		
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		
		// Overrides the BY_NAME initializer, so the list starts ordered by code and the first
		// press on the code button switches it to descending.
		sorting = SORTING.BY_ITEM_CODE;
	}
	
	public void SetStatusList(Map<Integer, String> statusList)
	{
		// The caller's map is kept by reference, so Clear later empties that same map.
		this.statusList = statusList;
	}
	
	public String GetStatus(int index)
	{
		// An unknown index yields an empty string rather than null.
		String statusText = "";
		
		if (statusList.containsKey(index) == true)
		{
			statusText = statusList.get(index);
		}
		
		return statusText;
	}
	
	public void SetCallBack(MenuListCallBack callback)
	{
		this.menuListCallBack = callback;
	}
	
	public void InsertMenuItem(ItemData itemData, ItemPriceData itemPriceData)
	{
		// A known id updates its existing row in place; otherwise a new row is made and registered
		// in both maps. Neither path refreshes the ListView, so UpdateViewList must follow for the
		// change to show.
		if (menuItemListMap.containsKey(itemData.itemId) == true)
		{
			String viewId = menuItemListMap.get(itemData.itemId);
			MenuItem menuItem = menuItemList.get(viewId);
			menuItem.SetData(itemData.itemId, itemData.itemName, itemData.itemCode, itemPriceData.price, itemData.status, itemPriceData.categoryId);
		}
		else
		{
			MenuItem menuItem = new MenuItem(mainActivity, onClickListener);
			menuItem.SetData(itemData.itemId, itemData.itemName, itemData.itemCode, itemPriceData.price, itemData.status, itemPriceData.categoryId);
			// Both maps share this view-hash key, which links item id, MenuItem and tapped view.
			menuItemList.put("" + menuItem.GetView().hashCode(), menuItem);
			menuItemListMap.put(itemData.itemId, "" + menuItem.GetView().hashCode());
		}
	}
	
	public void RemoveItem(int itemId)
	{
		if(menuItemListMap.containsKey(itemId) == true)
		{
			String viewId = menuItemListMap.get(itemId);
			menuItemList.remove(viewId);
			menuItemListMap.remove(itemId);
			// Removal refreshes at once, unlike insertion.
			UpdateViewList();
		}
	}
	
	
	/**
	 * Case-insensitive test for text2 inside text1, where an empty string on either side counts as
	 * no match. For example "Green Tea" against "tea" is true, and "tea" against "TEA" also sets
	 * hasFullMatched.
	 */
	public boolean compareText(String text1, String text2)
	{
		boolean result = true;
		
		if(!text1.equals("") &&
		   !text2.equals("") &&
		   text1.toLowerCase().contains(text2.toLowerCase()))
		{
			if (text1.toLowerCase().equals(text2.toLowerCase()))
			{
				hasFullMatched = true;
			}
		}
		else
		{
			result = false;
		}
				
		return result;
	}
	
	public boolean HasFullMatched()
	{
		return hasFullMatched;
	}
	
	
	/**
	 * Sorts by the current sorting mode, whatever its name says. It maps a sort key for each item
	 * that passes the filter to that item's view key, reverses descending modes, records the count
	 * and returns the result of Utilities.SortByKeys.
	 */
	public Map<String, String> SortByTitle()
	{
		Map<String, String> sortedMap = new HashMap<String, String>();
		int i = 0;
		
		hasFullMatched = false;
		
		for (String key : menuItemList.keySet())
		{
			MenuItem item = menuItemList.get(key);
			boolean nameMatched = compareText(item.GetName(), filterText);
			boolean codeMatched = compareText(item.GetCode(), filterText);
					
			if(filterText.equals("") || nameMatched || codeMatched)
			{
				// The running counter keeps equal names distinct: two "Tea" rows become "tea 0" and
				// "tea 1".
				String finalKey = "" + item.GetName().toLowerCase() + " " + i;
				
				switch(sorting)
				{
				case BY_ITEM_CODE:
				case BY_ITEM_CODE_DISORDER:
					finalKey = "" + item.GetCodeInText().toLowerCase() + " " + i;
					break;
				case BY_PRICE:
				case BY_PRICE_DISORDER:
					// Zero-padding to width 10 makes string order follow numeric order for
					// non-negative prices: 5.5 gives "0000005.50" and 12 gives "0000012.00". The
					// counter follows with no separator.
					finalKey = "" + String.format("%010.2f", item.GetPrice()) + i;
					break;
				case BY_STATUS:
				case BY_STATUS_DISORDER:
					finalKey = "" + item.GetStatus() + "_" + i;
					break;
				default:
					
				}
				
				sortedMap.put(finalKey, key);
				
				++i;
			}
		}
		
		// Odd ordinals are the descending variants: prefix keys with a falling counter to reverse the order
		if (sorting.ordinal() % 2 == 1)
		{
			Map<String, String> sortedTempMap = new HashMap<String, String>();
			
			sortedMap = Utilities.SortByKeys(sortedMap);
			
			i = sortedMap.size();
			
			for (Map.Entry<String, String> entry : sortedMap.entrySet())
			{
				// With sorted entries a, b, c the counter starts at 3 and gives "00003_a",
				// "00002_b", "00001_c", so the final key sort puts c first. Five digits keep these
				// prefixes in order for up to 99999 rows.
				String finalKey = "" + String.format("%05d", i) + "_" + entry.getKey();
				sortedTempMap.put(finalKey, entry.getValue());
				--i;
			}
			
			sortedMap = sortedTempMap;
		}
		
		// Counted after filtering, so SearchCount reports matches rather than all items.
		searchCount = sortedMap.size();
		
		return Utilities.SortByKeys(sortedMap);
	}
	
	public int SearchCount()
	{
		return searchCount;
	}
	
	
	public void UpdateViewList()
	{
		// An empty item map and a filter that matches nothing both leave the ListView with no
		// adapter.
		if (menuItemList.size() > 0)
		{
			Map<String, String> sortedMap = SortByTitle();
			
			if (sortedMap.size() > 0)
			{
				int i = 0;
				String[] name = new String[sortedMap.size()];
				MenuItem[] item = new MenuItem[sortedMap.size()];
				
				for (Map.Entry<String, String> entry : sortedMap.entrySet())
				{
					// Each entry value is a view key turned back into its MenuItem, and both
					// arrays follow the map's iteration order.
					item[i] = menuItemList.get(entry.getValue());
					name[i] = item[i].GetName();
					++i;
				}
				
				// Scroll state is saved before the adapter is replaced and restored after it, so a
				// refresh does not jump the list back to the top.
				Parcelable state = menuListItemListView.onSaveInstanceState();
				
				MenuCustomList menuCustomList = new MenuCustomList(mainActivity, item, name);
				menuListItemListView.setAdapter(menuCustomList);
				menuCustomList.notifyDataSetChanged();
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
	
	public void TextChanged(String text)
	{
		filterText = text;
		UpdateViewList();
	}
	
	
	/**
	 * Pressing the active field's button again moves to the next constant, its descending form,
	 * and turns the icon to 270. Any other press, including one while the descending form is
	 * active, selects the given ascending constant with the icon at 90. So BY_NAME tapped again
	 * becomes BY_NAME_DISORDER, and a third tap returns to BY_NAME.
	 */
	public void SortingBy(LinearLayout button, SORTING sortBy)
	{
		if (sorting == sortBy)
		{
			sorting = SORTING.values()[sortBy.ordinal() + 1];
			sortingIcon.SetRotation(270);
		}
		else
		{
			sorting = sortBy;
			sortingIcon.SetRotation(90);
		}
		
		button.addView(sortingIcon.GetView());
		UpdateViewList();
	}
	
	
	/**
	 * Shared by the three sort buttons and every row view given to MenuItem. A view that is not a
	 * sort button is matched to its item through its hash-code key.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == menuListSortByNameButton)
			{
				SortingBy(menuListSortByNameButton, SORTING.BY_NAME);
			}
			else if (v == menuListSortByCodeButton)
			{
				SortingBy(menuListSortByCodeButton, SORTING.BY_ITEM_CODE);
			}
			else if (v == menuListSortByPriceButton)
			{
				SortingBy(menuListSortByPriceButton, SORTING.BY_PRICE);
			}
			else
			{
				if (menuItemList != null)
				{
					if (menuItemList.containsKey("" + v.hashCode()))
					{
						MenuItem item = menuItemList.get("" + v.hashCode());
						
						// Items with status 4 are not reported.
						if (item.GetStatus() != 4)
						{
							if (menuListCallBack != null)
							{
								menuListCallBack.SelectItem(item.GetId(), item.GetCategoryId());
							}
						}
					}
				}
			}
		}
	};
	
	
	/**
	 * Restores the starting code sort and destroys each row before the maps are emptied, because
	 * the loop needs the items.
	 */
	public void Clear()
	{
		sorting = SORTING.BY_ITEM_CODE;
		
		for (MenuItem item : menuItemList.values())
		{
			item.Destroy();
		}
		
		sortingIcon.Remove();
		
		menuItemList.clear();
		menuItemListMap.clear();
		statusList.clear();
		
		menuListItemListView.setAdapter(null);
	}
	
	public void Destroy()
	{
		// Clear runs first because it still uses the maps and the ListView that are set to null
		// below.
		Clear();
		
		menuListItemName = null;
		menuListItemCode = null;
		menuListItemPrice = null;
		menuListSortByNameButton = null;
		menuListSortByCodeButton = null;
		menuListSortByPriceButton = null;
		menuListItemListView = null;
		menuListSortByNameButton = null;
		menuListSortByCodeButton = null;
		menuListSortByPriceButton = null;
		
		sortingIcon = null;
		
		menuItemList = null;
		menuItemListMap = null;
		statusList = null;
		
		mainView = null;
	}
	
	public View GetView()
	{
		return mainView;
	}
}
