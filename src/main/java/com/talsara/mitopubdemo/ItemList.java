/*
 * Builds the stock list screen and keeps one row per item id, shown in a ListView that is filtered
 * by search text and sorted by a chosen column. Rows live in two maps that must change together:
 * the row view's hashCode string maps to the row, and the item id maps to that string. Inserting,
 * removing or updating rows does not redraw the list; UpdateView rebuilds the adapter from
 * SortByItemName and must be called after such changes. One click listener serves the sort
 * headers, the add button and every row. A row click sets the selected item, which the add button
 * checks against stock and puts in the cart.
 */
package com.talsara.mitopubdemo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ItemList implements ItemListCallBack, SearchBarCallBack, KeyboardCallBack, CartCallBack  {
	private MainActivity mainActivity;
	private View mainView;
	/**
	 * Empty means no filtering; otherwise a row is kept when its item id as decimal text or its
	 * name contains this text, case-sensitively.
	 */
	private String filterText = "";
	private LinearLayout itemListSortByNameButton;
	private LinearLayout itemListSortByIdButton;
	private LinearLayout itemListSortByCategoryButton;
	private LinearLayout itemListSortByPriceButton;
	private LinearLayout itemListSortByAvailabilityButton;
	private TextView itemListItemNameTextView;
	private TextView itemListItemIdTextView;
	private TextView itemListCategoryTextView;
	private TextView itemListPriceTextView;
	private TextView itemListAvailabilityTextView;
	private ListView itemListListView;
	private TextView itemListRefreshTextView;
	private LinearLayout itemListAddItemsView;
	private LinearLayout itemListAddItemsButton;
	private EditText itemListQuantityInputEditText;
	/**
	 * Keyed by the string form of each row view's hashCode, the same key the click listener
	 * rebuilds from a clicked view.
	 */
	private Map<String, StockItem> stockItemList;
	/**
	 * Item id to the key of its row in stockItemList; every id-based lookup goes through here
	 * first.
	 */
	private Map<Integer, String> stockItemIdMap;
	private int itemHeight;
	private StockCustomList stockCustomList;
	/**
	 * Starts ascending by name, and Clear resets it to that.
	 */
	private SORTING sorting = SORTING.BY_NAME;
	private SortingIcon sortingIcon;
	private CustomItem customItem;
	private StockItemListCallBack stockItemListCallBack;
	/**
	 * Row last clicked in the list, or null after Clear or after a cart item is selected; the add
	 * button reads it.
	 */
	private StockItem selectedItem;
	
	public ItemList(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		// Inflated without a parent, so it is attached nowhere until a caller adds GetView() to a
		// container.
		mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.itemlist, null);
		itemListSortByNameButton = (LinearLayout) mainView.findViewById(R.id.itemList_SortByNameButton);
		itemListSortByIdButton = (LinearLayout) mainView.findViewById(R.id.itemList_SortByIdButton);
		itemListSortByCategoryButton = (LinearLayout) mainView.findViewById(R.id.itemList_SortByCategoryButton);
		itemListSortByPriceButton = (LinearLayout) mainView.findViewById(R.id.itemList_SortByPriceButton);
		itemListSortByAvailabilityButton = (LinearLayout) mainView.findViewById(R.id.itemList_SortByAvailabilityButton);
		itemListItemNameTextView = (TextView) mainView.findViewById(R.id.itemList_ItemNameText);
		itemListItemIdTextView = (TextView) mainView.findViewById(R.id.itemList_ItemIdText);
		itemListCategoryTextView = (TextView) mainView.findViewById(R.id.itemList_CategoryText);
		itemListPriceTextView = (TextView) mainView.findViewById(R.id.itemList_PriceText);
		itemListAvailabilityTextView = (TextView) mainView.findViewById(R.id.itemList_AvailabilityText);
		itemListListView = (ListView) mainView.findViewById(R.id.itemList_ItemList);
		itemListRefreshTextView = (TextView) mainView.findViewById(R.id.itemList_RefreshText);
		itemListAddItemsView = (LinearLayout) mainView.findViewById(R.id.itemList_AddItemsView);
		itemListAddItemsButton = (LinearLayout) mainView.findViewById(R.id.itemList_AddItemsButton);
		itemListQuantityInputEditText = (EditText) mainView.findViewById(R.id.itemList_QuantityInput);
		itemListItemNameTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		itemListItemIdTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		itemListCategoryTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		itemListPriceTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		itemListAvailabilityTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		itemListRefreshTextView.setTypeface(mainActivity.futuraLTMediumTypeFace);
		itemListQuantityInputEditText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		Utilities.UpdateFontSize(itemListItemNameTextView, itemListItemNameTextView.getTextSize());
		Utilities.UpdateFontSize(itemListItemIdTextView, itemListItemIdTextView.getTextSize());
		Utilities.UpdateFontSize(itemListCategoryTextView, itemListCategoryTextView.getTextSize());
		Utilities.UpdateFontSize(itemListPriceTextView, itemListPriceTextView.getTextSize());
		Utilities.UpdateFontSize(itemListAvailabilityTextView, itemListAvailabilityTextView.getTextSize());
		Utilities.UpdateFontSize(itemListRefreshTextView, itemListRefreshTextView.getTextSize());
		Utilities.UpdateFontSize(itemListQuantityInputEditText, itemListQuantityInputEditText.getTextSize());
		
		stockItemList = new HashMap<String, StockItem>();
		stockItemIdMap = new HashMap<Integer, String>();
		
		// All six buttons share one listener, which tells them apart by comparing view identity.
		itemListSortByNameButton.setOnClickListener(onClickListener);
		itemListSortByIdButton.setOnClickListener(onClickListener);
		itemListSortByCategoryButton.setOnClickListener(onClickListener);
		itemListSortByPriceButton.setOnClickListener(onClickListener);
		itemListSortByAvailabilityButton.setOnClickListener(onClickListener);
		itemListAddItemsButton.setOnClickListener(onClickListener);
		
		sortingIcon = new SortingIcon(mainActivity);
		customItem = new CustomItem(mainActivity);
	}
	
	public void SetCallBack(StockItemListCallBack stockItemListcallBack) {
		stockItemListCallBack = stockItemListcallBack;
	}
	
	public void RemoveAddItemsView() {
		itemListAddItemsView.setVisibility(View.GONE);
	}
	
	public void GetItemList() {
		Map<Integer, ItemData> itemList = mainActivity.itemManager.ItemList();
		for(ItemData item : itemList.values()) {
			InsertItem(item);
		}
	}
	
	/**
	 * One eighth of the list's height, so eight rows fill it; this is 0 until the ListView has
	 * been laid out.
	 */
	public int GetItemHeight() {return (itemListListView.getHeight() / 8);}
	
	@Override
	public void InsertItem(ItemData item) {
		if(item != null) {
			Map<Integer, ItemPriceData> itemPriceDataList = item.itemPriceDataList;
			for(ItemPriceData itemPriceData : itemPriceDataList.values()) {
				if(stockItemIdMap.containsKey(item.itemId)) {
					StockItem stockItem = stockItemList.get(stockItemIdMap.get(item.itemId));
					if(stockItem != null) stockItem.SetData(item.itemName, item.itemId, item.barcodeId, itemPriceData.categoryName, itemPriceData.price, item.availability);
					stockItemIdMap.remove(item.itemId);
					stockItemIdMap.put(item.itemId, stockItem.GetView().hashCode() + "");
				} else {
					StockItem stockItem = new StockItem(mainActivity, onClickListener);
					stockItem.SetData(item.itemName, item.itemId, item.barcodeId, itemPriceData.categoryName, itemPriceData.price, item.availability);
					stockItemList.put(stockItem.GetView().hashCode() + "", stockItem);
					stockItemIdMap.put(item.itemId, stockItem.GetView().hashCode() + "");
				}
			}
		}
	}
	
	@Override
	public void RemoveItem(int itemId) {
		if(stockItemIdMap.containsKey(itemId)) {
			String id = stockItemIdMap.get(itemId);
			if(stockItemList.containsKey(id)) {
				StockItem stockItem = stockItemList.get(id);
				stockItemIdMap.remove(itemId);
				stockItemList.remove(id);
				stockItem.Destroy();
				if(stockItemListCallBack != null) stockItemListCallBack.RemoveCartItem(itemId);
			}
		}
	}
	
	@Override
	public void UpdateItemAvailability(int itemId, int availability) {
		if(stockItemIdMap.containsKey(itemId)) {
			String id = stockItemIdMap.get(itemId);
			if(stockItemList.containsKey(id)) stockItemList.get(id).UpdateAvailability(availability);
		}
	}
	
	/**
	 * Sorts by whichever column sorting selects, despite the name. Returns sortable string keys
	 * mapped to stockItemList keys for the rows that pass the filter; UpdateView takes rows in the
	 * returned map's iteration order.
	 */
	public Map<String, String> SortByItemName() {
		Map<String, String> tempMap = new HashMap<String, String>();
		int counter = 0;
		for(String key : stockItemList.keySet()){
			StockItem value = stockItemList.get(key);
			if(filterText.equals("") || ((value.GetItemId() + "").contains(filterText) || value.GetItemName().contains(filterText))) {
				// The trailing counter keeps rows with equal names, ids, prices or stock on
				// distinct keys instead of overwriting each other.
				String id = value.GetItemName().toLowerCase() + "\0" + counter;
				switch(sorting){
					case BY_NAME:
					case BY_NAME_DISORDER:
						// The NUL separator sorts below every printable character, so the counter
						// cannot mix with the name: names "a" and "a1" give "a\012" and "a1\00",
						// and "a" still comes first.
						id = value.GetItemName().toLowerCase() + "\0" + counter;
						break;
					case BY_ID:
					case BY_ID_DISORDER:
						// Zero padding to ten digits makes text order follow numeric order, e.g.
						// id 42 becomes "0000000042" and sorts before 100, "0000000100".
						id = String.format("%010d", value.GetItemId()) + counter;
						break;
					case BY_CATEGORY:
					case BY_CATEGORY_DISORDER:
						id = value.GetCategory().toLowerCase() + "\0" + counter;
						break;
					case BY_PRICE:
					case BY_PRICE_DISORDER:
						// Width 10 with two decimals, e.g. 3.5 becomes "0000003.50", so prices
						// compare as text in numeric order.
						id = String.format("%010.2f", value.GetPrice()) + counter;
						break;
					case BY_AVAILABILITY:
					case BY_AVAILABILITY_DISORDER:
						id = String.format("%010d", value.GetAvailability()) + counter;
						break;
				}
				tempMap.put(id, key);
				counter++;
			}
		}
		
		// Descending orders: prefix each sorted key with a decreasing index so the final sort reverses it
		if(sorting.ordinal() % 2 == 1) {
			Map<String, String> tempMap1 = new HashMap<String, String>();
			tempMap = Utilities.SortByKeys(tempMap);
			// Counting down from the row count, keys A, B, C become 00003_A, 00002_B, 00001_C,
			// which sort as C, B, A; this relies on the map from SortByKeys iterating in key
			// order.
			counter = tempMap.size();
			for(Map.Entry<String, String> entry : tempMap.entrySet()) {
				String id = String.format("%05d", counter) + "_" + entry.getKey();
				tempMap1.put(id, entry.getValue());
				counter--;
			}
			tempMap = tempMap1;
		}
		
		return Utilities.SortByKeys(tempMap);
	}
	
	@Override
	synchronized public void UpdateView() {
		if(stockItemList.size() > 0) {
			Map<String, String> itemNameSortedMap = SortByItemName();
			if(itemNameSortedMap.size() > 0) {
				int index = 0;
				StockItem[] items = new StockItem[itemNameSortedMap.size()];
				String[] names = new String[itemNameSortedMap.size()];
				for(Map.Entry<String, String> entry: itemNameSortedMap.entrySet()){
					items[index] = stockItemList.get(entry.getValue());
					// names mirrors items position by position for the adapter.
					names[index] = items[index].GetItemName();
					index++;
				}
				// Saving and restoring the ListView state around the adapter swap keeps the list
				// from jumping back to the top.
				Parcelable listviewState = itemListListView.onSaveInstanceState();
				stockCustomList = new StockCustomList(mainActivity, items, names);
				itemListListView.setAdapter(stockCustomList);
				stockCustomList.notifyDataSetChanged();
				itemListListView.onRestoreInstanceState(listviewState);
			} else {
				itemListListView.setAdapter(null);
			}
		} else {
			itemListListView.setAdapter(null);
		}
	}
	
	/**
	 * Highlights the row whose view is the given one and resets every other row to white text on a
	 * transparent background. Passing null, as CartItemSelected does, clears all highlights.
	 */
	public void ItemClicked(View view) {
		for(StockItem stockItem: stockItemList.values()) {
			if(stockItem.GetView() == view) {
				stockItem.SetFontColor(Color.rgb(251, 212, 146));
				stockItem.GetView().setBackgroundColor(Color.GRAY);
			} else {
				stockItem.SetFontColor(Color.WHITE);
				stockItem.GetView().setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
	
	public boolean HasItems() {
		return !(stockItemList == null || stockItemList.size() <= 0);
	}
	
	@Override
	public void SetRefreshTime(Date date) {
		String dateString = Utilities.FormatDate(date, "dd MMM, hh:mma");
		// Only day and month are compared with the current date; on a match the text reads "Today,
		// " followed by the time.
		if(Utilities.FormatDate(date, "dd MMM").equals(Utilities.FormatDate(new Date(), "dd MMM"))) dateString = "Today, " + Utilities.FormatDate(date, "hh:mma");
		itemListRefreshTextView.setText("Updated at " + dateString);
	}
	
	public StockItem GetSelectedItem() {return selectedItem;}
	
	/**
	 * An item with no row gives 0, the same as an item with no stock.
	 */
	public int GetItemAvailability(int itemId) {
		if(stockItemIdMap.containsKey(itemId)) {
			String id = stockItemIdMap.get(itemId);
			if(stockItemList.containsKey(id)) return stockItemList.get(id).GetAvailability();
		}
		return 0;
	}
	
	/**
	 * An Android view can have only one parent, so it is removed from its current one before it
	 * can be added elsewhere.
	 */
	public void DeAttach() {
		ViewGroup vg = (ViewGroup) mainView.getParent();
		if(vg != null)	vg.removeView(mainView);
	}
	
	/**
	 * Resets the selection, both maps and the sort state and icon, then shows the add-items panel
	 * that RemoveAddItemsView hides. filterText is left unchanged.
	 */
	public void Clear() {
		selectedItem = null;
		stockItemList.clear();
		stockItemIdMap.clear();
		
		sortingIcon.Remove();
		sorting = SORTING.BY_NAME;
		
		// With both maps empty, this sets a null adapter.
		UpdateView();
		
		itemListAddItemsView.setVisibility(View.VISIBLE);
	}
	
	public View GetView() {return mainView;}
	
	/**
	 * Each StockItem receives this listener in its constructor. A view that matches none of the
	 * stored buttons is treated as a row.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(view == itemListSortByNameButton) {
				// Pressing the active ascending header switches to its descending variant (icon at
				// 270 degrees). Pressing it again, or pressing another header, selects ascending
				// (90 degrees); the other headers follow the same pattern.
				if(sorting == SORTING.BY_NAME) {
					sorting = SORTING.BY_NAME_DISORDER;
					sortingIcon.SetRotation(270);
				} else {
					sorting = SORTING.BY_NAME;
					sortingIcon.SetRotation(90);
				}
				// The shared sort icon is placed under the header that was pressed.
				itemListSortByNameButton.addView(sortingIcon.GetView());
				UpdateView();
			} else if(view == itemListSortByIdButton) {
				if(sorting == SORTING.BY_ID) {
					sorting = SORTING.BY_ID_DISORDER;
					sortingIcon.SetRotation(270);
				} else {
					sorting = SORTING.BY_ID;
					sortingIcon.SetRotation(90);
				}
				itemListSortByIdButton.addView(sortingIcon.GetView());
				UpdateView();
			} else if(view == itemListSortByCategoryButton) {
				if(sorting == SORTING.BY_CATEGORY) {
					sorting = SORTING.BY_CATEGORY_DISORDER;
					sortingIcon.SetRotation(270);
				} else {
					sorting = SORTING.BY_CATEGORY;
					sortingIcon.SetRotation(90);
				}
				itemListSortByCategoryButton.addView(sortingIcon.GetView());
				UpdateView();
			} else if(view == itemListSortByPriceButton) {
				if(sorting == SORTING.BY_PRICE) {
					sorting = SORTING.BY_PRICE_DISORDER;
					sortingIcon.SetRotation(270);
				} else {
					sorting = SORTING.BY_PRICE;
					sortingIcon.SetRotation(90);
				}
				itemListSortByPriceButton.addView(sortingIcon.GetView());
				UpdateView();
			} else if(view == itemListSortByAvailabilityButton) {
				if(sorting == SORTING.BY_AVAILABILITY) {
					sorting = SORTING.BY_AVAILABILITY_DISORDER;
					sortingIcon.SetRotation(270);
				} else {
					sorting = SORTING.BY_AVAILABILITY;
					sortingIcon.SetRotation(90);
				}
				itemListSortByAvailabilityButton.addView(sortingIcon.GetView());
				UpdateView();
			} else if(view == itemListAddItemsButton) {
				// Empty or non-numeric input leaves quantity at 0, and quantities of 0 or less
				// skip the cart logic; the keyboard is hidden in every case.
				String quantityString = itemListQuantityInputEditText.getText().toString();
				int quantity = 0;
				if(!quantityString.equals("")) {
					try {
						quantity = Integer.parseInt(quantityString);
					} catch(Exception e) {
						
					}
				}
				
				if(quantity > 0) {
					String errorMessage = "";
					StockItem selectedItem = GetSelectedItem();
					if(selectedItem != null) {
						// The item manager's availability update runs before cashierBase's
						// availability is compared with the quantity: with 3 in stock, 3 is
						// accepted and 4 raises "Insufficient Stock".
						mainActivity.itemManager.UpdateItemAvailability(selectedItem.GetItemId());
						if(mainActivity.cashierBase.GetItemAvailability(selectedItem.GetItemId()) >= quantity) {
							ItemData itemData = mainActivity.itemManager.GetItemData(selectedItem.GetItemId());
							if(itemData != null) {
								// If the item manager has no data for the id, nothing is added and
								// no error is shown.
								mainActivity.cart.InsertItem(itemData, quantity);
								mainActivity.cashierBase.UpdateTotal();
							}
						} else {
							errorMessage = "Insufficient Stock";
						}
						// Cleared whenever an item was selected, whether or not it was added.
						itemListQuantityInputEditText.setText("");
					} else {
						errorMessage = "Please select an item from the list";
					}
					if(!errorMessage.equals("")) Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
				}
				
				mainActivity.HideSoftKeyboard();
			} else {
				// The hashCode string matches the key the row was stored under in InsertItem;
				// views not in the map are ignored.
				String id = view.hashCode() + "";
				if(stockItemList.containsKey(id)) {
					selectedItem = stockItemList.get(id);
					ItemClicked(view);
					if(stockItemListCallBack != null) stockItemListCallBack.SelectCartItem(selectedItem);
				}
			}
		}
	};
	
	@Override
	public void ImageLoaded(int itemId, Bitmap image) {
	}
	
	@Override
	public void TextChanged(String text) {
		filterText = text;
		UpdateView();
	}

	@Override
	public void keyBoardHide() {
		if(itemListQuantityInputEditText != null) {
			itemListQuantityInputEditText.clearFocus();
			mainView.requestFocus();
		}
	}

	@Override
	public void CartItemSelected(int itemId) {
		selectedItem = null;
		ItemClicked(null);
	}
	
	/**
	 * Ascending and descending variants must stay paired at even and odd ordinals, because
	 * SortByItemName treats every odd ordinal as descending.
	 */
	public enum SORTING {BY_NAME, BY_NAME_DISORDER, BY_ID, BY_ID_DISORDER, BY_CATEGORY, BY_CATEGORY_DISORDER, 
		BY_PRICE, BY_PRICE_DISORDER, BY_AVAILABILITY, BY_AVAILABILITY_DISORDER};
}
