/*
 * Shows a row of category tabs above a panel holding the item list of the selected tab's category.
 * Tabs come from a "getTabList" network request whose JSON reply replaces them all, while item
 * lists are built from the item manager's data through InsertItem, one TouchItemList per category
 * name. Tabs are keyed by the hash code of their view as a string, so the click listener and
 * SetTouchItemListView can find a tab from its view. Drawing waits for the first layout pass,
 * which records the measured size; item events such as removal, availability, images and search
 * text are passed on to every category list.
 */
package com.talsara.mitopubdemo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouchList implements ItemListCallBack, SearchBarCallBack{
	private MainActivity mainActivity;
	/**
	 * Keyed by the string form of each tab view's hashCode, the same key the click listener and
	 * SetTouchItemListView use.
	 */
	private Map<String, Tab> tabList;
	/**
	 * One list per category name; a tab shows the list whose key equals the tab's name.
	 */
	private Map<String, TouchItemList> tabTouchItemList;
	private View mainView;
	private LinearLayout touchListTabListView;
	private LinearLayout touchListTouchItemListView;
	/**
	 * View of the current tab; null lets UpdateTabList pick the first tab in name order.
	 */
	private View selectedTab;
	private StockItemListCallBack stockItemListCallBack;
	/**
	 * Zero until the first layout pass, and UpdateTabList does nothing while it is zero.
	 */
	private int mainViewWidth;
	private int mainViewHeight;
	
	public TouchList(MainActivity activity){
		mainActivity = activity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.touchlist, null);
		touchListTabListView = (LinearLayout) mainView.findViewById(R.id.touchList_TabList);
		touchListTouchItemListView = (LinearLayout) mainView.findViewById(R.id.touchList_ItemList);
		tabList = new HashMap<String, Tab>();
		tabTouchItemList = new HashMap<String, TouchItemList>();
		ViewTreeObserver viewTreeObserver = mainView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			public void onGlobalLayout(){
				// The listener removes itself, so the size is recorded once, at the first layout;
				// later size changes are not picked up here.
				mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mainViewWidth = mainView.getMeasuredWidth();
				mainViewHeight = mainView.getMeasuredHeight();
				UpdateTabList();
			}
		});
	}
	
	/**
	 * Lists that already exist get the callback now; lists created later by InsertItem get it when
	 * they are made.
	 */
	public void SetCallBack(StockItemListCallBack callback){
		stockItemListCallBack = callback;
		Iterator<TouchItemList> touchItemListIterator = tabTouchItemList.values().iterator();
		while(touchItemListIterator.hasNext()){
			TouchItemList touchItemList = touchItemListIterator.next();
			touchItemList.SetCallBack(stockItemListCallBack);
		}
	}
	
	/**
	 * Expects a tab map key, not a category. An unknown key leaves the panel as it is, while a
	 * known tab with no list or no view leaves the panel empty.
	 */
	public void SetTouchItemListView(String tabId){
		if(tabList.containsKey(tabId)){
			String category = tabList.get(tabId).GetName();
			touchListTouchItemListView.removeAllViews();
			if(tabTouchItemList.containsKey(category)){
				View view = tabTouchItemList.get(category).GetView();
				if(view != null){
					tabTouchItemList.get(category).UpdateViewList();
					touchListTouchItemListView.addView(view);
				}
			}
			
		}
	}
	
	/**
	 * Parsing runs on the UI thread because success rebuilds tab views. A reply with result 0 must
	 * carry parallel arrays "id" and "message", where message i names tab id i; any other result
	 * only logs "errorMessage", and a null or empty reply is ignored.
	 */
	protected NetworkResultCallBack getTabListCallBack = new NetworkResultCallBack(){
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						if(result != null && !result.equals("")){
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							int resultInt = resultObject.getInt("result");
							if(resultInt == 0){
								JSONArray idArray = resultObject.getJSONArray("id");
								JSONArray messageArray = resultObject.getJSONArray("message");
								// Old tabs are destroyed and the selection reset first, so after
								// the redraw the first tab by name is selected.
								ClearTab();
								for(int i = 0; i < idArray.length(); i++){
									InsertTab(idArray.getInt(i), messageArray.getString(i));
								}
								UpdateTabList();
							}
							else{
								String errorMsg = resultObject.getString("errorMessage");
								Utilities.Debug("Error:" + errorMsg);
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
	 * The connection is shared through the activity, so method name and parameters are reset
	 * before each post; the reply arrives in getTabListCallBack.
	 */
	public void GetTabList(){
		mainActivity.networkConnection.SetMethodName("getTabList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.PostResult(getTabListCallBack);
	}
	
	public void GetItemList(){
		Map<Integer, ItemData> itemList = mainActivity.itemManager.ItemList();
		Iterator<ItemData> itemDataListIerator = itemList.values().iterator(); 
		while(itemDataListIerator.hasNext()){
			InsertItem(itemDataListIerator.next());
		}
	}
	
	/**
	 * Inserting does not redraw; callers follow with UpdateTabList, as the network callback does.
	 */
	public void InsertTab(int id, String name){
		Tab tab = new Tab(mainActivity, id, name);
		tab.GetView().setOnClickListener(onClickListener);
		tabList.put(tab.GetView().hashCode() + "", tab);
	}
	
	/**
	 * Views that are not registered tabs are ignored; a hit moves the selection and redraws the
	 * strip and the panel.
	 */
	protected OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			if(tabList.containsKey(v.hashCode() + "")){
				selectedTab = v;
				UpdateTabList();
			}
		}
	};
	
	/**
	 * The counter suffix, placed after a separator, keeps keys distinct when names collide after
	 * lowercasing. For example, "Food" and "food" differ only in their counter, so neither tab is
	 * dropped.
	 */
	public Map<String, String> SortByTabName(){
		// Keys are lowercased tab names so name order ignores case; each value is the tab map key.
		// The counter follows the tab map's iteration order and only keeps keys unique.
		Map<String, String> sortedMap = new HashMap<String, String>();
		int i = 0;
		for(String tabId: tabList.keySet()){
			Tab tab = tabList.get(tabId);
			sortedMap.put(tab.GetName().toLowerCase() + "\0" + i, tabId);
			i++;
		}
		return Utilities.SortByKeys(sortedMap);
	}
	
	/**
	 * Tabs are sized from a fifth of the measured width. With width 1000 the selected tab is 200;
	 * with three tabs all are 200 and the filler is 200 × 2 = 400, and with six tabs the others
	 * get (1000 − 200) / 6 = 133 each plus one share of filler, 998 in all.
	 */
	public void UpdateTabList(){
		if(mainViewWidth > 0){
			int selectedTabWidth = mainViewWidth / 5;
			int tabWidth = selectedTabWidth;
			int tabHeight = touchListTabListView.getHeight();
			LinearLayout.LayoutParams params, mainParams;
			mainParams = new LinearLayout.LayoutParams(selectedTabWidth, tabHeight);
			params = new LinearLayout.LayoutParams(tabWidth, tabHeight);
			touchListTabListView.removeAllViews();
			int otherBorder = R.layout.tab_border_left;
			tabList = Utilities.SortByKeys(tabList);
			Map<String, String> sortedMap = SortByTabName();
			if(sortedMap.size() >0 ){
				if(tabList.size() >= 5){
					tabWidth = (mainViewWidth - selectedTabWidth) / tabList.size();
					params = new LinearLayout.LayoutParams(tabWidth, tabHeight);
				}
				
				Iterator<String> tabSortedListIterator = sortedMap.keySet().iterator();
				while(tabSortedListIterator.hasNext()){
					// This is the sort key, not a tab id; its value in sortedMap is the tab map
					// key.
					String tabId = tabSortedListIterator.next();
					Tab tab = tabList.get(sortedMap.get(tabId));
					// With no selection, the first tab in name order becomes selected.
					if(selectedTab == null){
						selectedTab = tab.GetView();
					}
					if(selectedTab == tab.GetView()){
						tab.GetView().setBackgroundResource(R.layout.tab_border_selected);
						tab.SetTextColor(Color.rgb(251, 212, 146));		
						// Tabs before the selected one keep the left border; later tabs get the
						// right border.
						otherBorder = R.layout.tab_border_right;
						tab.GetView().setLayoutParams(mainParams);
					}
					else{
						tab.GetView().setBackgroundResource(otherBorder);
						tab.SetTextColor(Color.rgb(153, 132, 98));
						tab.GetView().setLayoutParams(params);
					}
					touchListTabListView.addView(tab.GetView());
				}
			}
			
			// The filler stands in for missing tabs up to five, and is one tab wide when there are
			// five or more.
			int emptyTabCount = 5 - sortedMap.size();
			if(emptyTabCount < 1) emptyTabCount = 1;
			LinearLayout emptyTab = new LinearLayout(mainActivity);
			params = new LinearLayout.LayoutParams(tabWidth * emptyTabCount, tabHeight);
			emptyTab.setBackgroundResource(R.layout.tab_border_empty);
			emptyTab.setLayoutParams(params);
			touchListTabListView.addView(emptyTab);
			
			// The key is rebuilt from the view's hash code, as InsertTab stored it, so the panel
			// shows the selected tab's category list.
			if(selectedTab != null){
				SetTouchItemListView(selectedTab.hashCode() + "");
			}
		}
	}
	
	/**
	 * Clearing the selection lets the next UpdateTabList select the first tab again.
	 */
	public void ClearTab(){
		selectedTab = null;
		touchListTabListView.removeAllViews();
		if(tabList.size() > 0){
			Iterator<Tab> tabIterator = tabList.values().iterator();
			while(tabIterator.hasNext()){
				Tab tab = tabIterator.next();
				tab.Destroy();
			}
		}
		tabList.clear();
	}
	
	public void ClearContent(){
		if(tabTouchItemList.size() > 0){
			Iterator<TouchItemList> touchItemListIterator = tabTouchItemList.values().iterator();
			while(touchItemListIterator.hasNext()){
				TouchItemList touchItemList = touchItemListIterator.next();
				touchItemList.Destroy();
			}
			tabTouchItemList.clear();
		}
	}
	
	/**
	 * Android allows a view only one parent, so this detach is needed before the view is added to
	 * another container.
	 */
	public void DeAttach(){
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if(parent != null)
			parent.removeView(mainView);
	}
	
	public void Clear(){
		ClearTab();
		ClearContent();
	}
	
	public View GetView(){
		return mainView;
	};
	
	@Override
	public void InsertItem(ItemData itemData) {
		// A null item is ignored. An item is filed once per price entry under that entry's
		// category, so an item priced in two categories appears in both lists; a new list gets
		// whatever callback is set at that moment, possibly null until SetCallBack runs.
		if(itemData != null){
			Map<Integer, ItemPriceData> itemPriceDataList = itemData.itemPriceDataList;
			Iterator<ItemPriceData> itemPriceDataListIerator = itemPriceDataList.values().iterator(); 
			while(itemPriceDataListIerator.hasNext()){
				ItemPriceData itemPriceData = itemPriceDataListIerator.next(); 
				if(tabTouchItemList.containsKey(itemPriceData.categoryName)){
					TouchItemList touchItemList = tabTouchItemList.get(itemPriceData.categoryName);
					touchItemList.InsertItem(itemData.itemName, itemData.itemId, itemData.barcodeId, itemPriceData.categoryName, itemPriceData.price, itemData.availability, itemData.image);
				}
				else{
					TouchItemList touchItemList = new TouchItemList(mainActivity);
					touchItemList.SetCallBack(stockItemListCallBack);
					touchItemList.InsertItem(itemData.itemName, itemData.itemId, itemData.barcodeId, itemPriceData.categoryName, itemPriceData.price, itemData.availability, itemData.image);
					tabTouchItemList.put(itemPriceData.categoryName, touchItemList);
				}
			}
		}
	}

	@Override
	public void SetRefreshTime(Date date) {}

	@Override
	synchronized public void UpdateView() {
		// Refreshes every category list, not only the one on screen.
		Iterator<TouchItemList> touchItemListIterator = tabTouchItemList.values().iterator();
		while(touchItemListIterator.hasNext()){
			TouchItemList touchItemList = touchItemListIterator.next();
			touchItemList.UpdateViewList();
		}
	}

	@Override
	public void RemoveItem(int itemCode) {
		Iterator<TouchItemList> touchItemListIterator = tabTouchItemList.values().iterator();
		while(touchItemListIterator.hasNext()){
			TouchItemList touchItemList = touchItemListIterator.next();
			touchItemList.RemoveItem(itemCode);
		}
		
		// After the item leaves every list, the cart is told to drop it too, when a callback is
		// set.
		if(stockItemListCallBack != null){
			stockItemListCallBack.RemoveCartItem(itemCode);
		}
	}

	@Override
	public void UpdateItemAvailability(int itemCode, int availability) {
		Iterator<TouchItemList> touchItemListIterator = tabTouchItemList.values().iterator();
		while(touchItemListIterator.hasNext()){
			TouchItemList touchItemList = touchItemListIterator.next();
			touchItemList.UpdateItemAvailability(itemCode, availability);
		}
	}

	@Override
	public void ImageLoaded(int itemId, Bitmap img) {
		Iterator<TouchItemList> touchItemListIterator = tabTouchItemList.values().iterator();
		while(touchItemListIterator.hasNext()){
			TouchItemList touchItemList = touchItemListIterator.next();
			touchItemList.ImageLoaded(itemId, img);
		}
	}

	@Override
	public void TextChanged(String text) {
		// The text goes to every category list, including those not on screen.
		Iterator<TouchItemList> touchItemListIterator = tabTouchItemList.values().iterator();
		while(touchItemListIterator.hasNext()){
			TouchItemList touchItemList = touchItemListIterator.next();
			touchItemList.TextChanged(text);
		}
	}
}
