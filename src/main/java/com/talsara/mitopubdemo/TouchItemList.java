package com.talsara.mitopubdemo;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;

import java.util.HashMap;
import java.util.Map;

/**
 * A filterable, name-sorted grid of TouchItem views. Items are found by their view's hash code for
 * clicks and by item id for updates.
 */
public class TouchItemList {
	private MainActivity mainActivity;
	
	private View mainView;
	private GridView touchItemListGridView;

	// Items keyed by the hash code of their view
	private Map<String, TouchItem> touchItemList;
	// Item id to view hash code key
	private Map<Integer, String> touchItemIdMap;
	
	private TouchItemCustomList touchItemCustomList;
		
	private StockItemListCallBack stockItemListCallBack;

	private int touchItemListWidth = 0;
	private int touchItemListHeight = 0;

	private String filterText = "";
	
	private int gridViewStart = 0;
	private int gridViewEnd = 0;
	
	
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A click delivers the item's view, and its hash code is the key back to the
			// TouchItem.
			if(touchItemList.containsKey("" + v.hashCode())) {
				TouchItem ti = touchItemList.get("" + v.hashCode());
				if(stockItemListCallBack != null) {
					stockItemListCallBack.SelectTouchItem(ti.GetId());
				}
			}
		}
	};
	
	protected AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
	{
	    @Override
	    public void onScrollStateChanged(AbsListView listView, int scrollState)
	    {
	    }
	    @Override
	    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	    {
	    	int start = firstVisibleItem;
	    	int end = firstVisibleItem + visibleItemCount;
	    	
    		UpdateTouchItemImage(start, end);
	    	
	    	mainActivity.GetAvailableMemory();
	    }
	};

	public TouchItemList(MainActivity ma) {
		mainActivity = ma;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.touchitemlist, null);
		
		touchItemListGridView = (GridView)mainView.findViewById(R.id.touchItemList_ItemList);
		touchItemListGridView.setPadding((int)(touchItemListGridView.getPaddingLeft() * Utilities.fontRatio), (int)(touchItemListGridView.getPaddingTop() * Utilities.fontRatio), (int)(touchItemListGridView.getPaddingRight() * Utilities.fontRatio), (int)(touchItemListGridView.getPaddingBottom() * Utilities.fontRatio));

		touchItemList = new HashMap<String, TouchItem>();
		touchItemIdMap = new HashMap<Integer, String>();
		
		ViewTreeObserver vto = touchItemListGridView.getViewTreeObserver(); 
		// The grid size is only known after the first layout pass. The listener removes itself
		// after reading it, then builds the list so cells get their height.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	        	if(touchItemListGridView != null) {
		        	touchItemListGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        	touchItemListWidth = touchItemListGridView.getMeasuredWidth();
		        	touchItemListHeight = touchItemListGridView.getMeasuredHeight();
		        	
		        	UpdateViewList();
	        	}
	        }
	    });

	}
	
	public void SetCallBack(StockItemListCallBack callback) {
		Utilities.Debug("SetCallBack");
		stockItemListCallBack = callback;
	}
	
	public void InsertItem(String itemName, int itemId, String barcodeId, String category, double price, int availability, String image) {
		// For a known id, the item is updated in place and keeps its view, so the id maps to the
		// same view key.
		if(touchItemIdMap.containsKey(itemId)) {
			TouchItem ti = touchItemList.get(touchItemIdMap.get(itemId));
			if(ti != null) {
				ti.Set(itemName, itemId, barcodeId, category, price, availability, image);
			}
			
			touchItemIdMap.remove(itemId);
			touchItemIdMap.put(itemId, "" + ti.GetView().hashCode());
		} else {
			
			// A new item is registered in both maps. The grid shows it on the next UpdateViewList.
			TouchItem ti = new TouchItem(mainActivity, onClickListener);
			ti.Set(itemName, itemId, barcodeId, category, price, availability, image);

			touchItemList.put("" + ti.GetView().hashCode(), ti);
			touchItemIdMap.put(itemId, "" + ti.GetView().hashCode());
		}
	}
	
	public void ImageLoaded(int id, Bitmap image) {
		// Ids that are not in the map are ignored.
		if(touchItemIdMap.containsKey(id)) {
			String v = touchItemIdMap.get(id);
			TouchItem ti = touchItemList.get(v);
			ti.SetImage(image);
		}
	}
	
	public void UpdateItemAvailability(int itemId, int avail) {
		if(touchItemIdMap.containsKey(itemId)) {
			String v = touchItemIdMap.get(itemId);
			TouchItem ti = touchItemList.get(v);
			ti.SetAvailablility(avail);
		}
	}
	
	public void RemoveItem(int itemId) {
		if(touchItemIdMap.containsKey(itemId)) {
			String v = touchItemIdMap.get(itemId);
			TouchItem ti = touchItemList.get(v);
			// The item is destroyed before its map entries are removed, and then the grid is
			// rebuilt without it.
			ti.Destroy();
			touchItemList.remove(v);
			touchItemIdMap.remove(itemId);
			
			UpdateViewList();
		}
	}
	
	public void TextChanged(String s) {
		filterText = s;
		UpdateViewList();
	}
	
	/**
	 * Returns view keys of matching items ordered by lowercase name. The filter matches an id
	 * substring or a case-sensitive name substring, and an empty filter matches all. Example: two
	 * items named "Tea" get keys "tea", a separator and "0", and "tea", a separator and "1".
	 */
	public Map<String, String> SortByItemName() {
		Map<String, String> itemListByDescriptor = new HashMap<String, String>();
		int count = 0;
		
		String[] array = new String[touchItemList.keySet().size()];
		touchItemList.keySet().toArray(array);

		for(String key : array) {
			TouchItem ti = touchItemList.get(key);
			
			if(filterText.equals("") || ("" + ti.GetId()).contains(filterText) || ti.GetName().contains(filterText)) {
				// The counter keeps keys unique for items with the same name
				itemListByDescriptor.put(ti.GetName().toLowerCase() + "\u0000" + count, key);
				count++;
			}
		}
		
		return Utilities.SortByKeys(itemListByDescriptor);
	}
	
	public void UpdateViewList() {
		
		if(touchItemList.size() > 0) {
			Map<String, String> itemList = SortByItemName();
			
			if(itemList.size() > 0) {
				int count = 0;
				
				String[] items = new String[itemList.size()];
				TouchItem[] itemAdapter = new TouchItem[itemList.size()];

				for (Map.Entry<String, String> entry : itemList.entrySet()) {
					itemAdapter[count] = touchItemList.get(entry.getValue());
					items[count] = itemAdapter[count].GetName();
					// Cell height is a third of the grid width; 900 px wide gives 300 px cells. It
					// is 0 before the first layout.
					itemAdapter[count].UpdateView(touchItemListWidth / 3);
					count++;
				}
				
				// Grid state is saved before and restored after setAdapter, so the scroll position
				// survives the rebuild.
				Parcelable state = touchItemListGridView.onSaveInstanceState();
				touchItemCustomList = new TouchItemCustomList(mainActivity, itemAdapter, items);
				
	
				
				touchItemListGridView.setAdapter(touchItemCustomList);
				touchItemCustomList.notifyDataSetChanged();
	            touchItemListGridView.onRestoreInstanceState(state);
			} else {
				touchItemListGridView.setAdapter(null);
			}
			
			

			UpdateTouchItemImage(touchItemListGridView.getFirstVisiblePosition(), touchItemListGridView.getLastVisiblePosition());
		} else {
			touchItemListGridView.setAdapter(null);
		}
	}
	
	public void UpdateTouchItemImage(int start, int end) {
		// Does nothing when there is no adapter or the visible range is unchanged.
		if(touchItemCustomList != null && (start != gridViewStart || end != gridViewEnd)) {
			TouchItem[] items = touchItemCustomList.GetItems();
			
	    	for(int i = 0; i < items.length; i++) {
	    		if(i >= start && i <= end) {
	    			items[i].ShowImage(true);
	    		} else {
	    			items[i].ShowImage(false);
	    		}
	    	}
	    	
	    	gridViewStart = start;
	    	gridViewEnd = end;
		}
	}
	
	public void Destroy() {
		// Pending image loads are stopped before the items are torn down.
		ImageLoader.KillProcess();
		for(TouchItem ti : touchItemList.values()) {
			ti.Destroy();
		}
		
		touchItemList.clear();
		touchItemIdMap.clear();
		touchItemListGridView.setAdapter(null);

		touchItemListGridView = null;
		mainView = null;
	}
	 
	public View GetView() {
		return mainView;
	}
	
	

}
