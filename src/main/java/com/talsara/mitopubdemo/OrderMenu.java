/*
 * Builds the order screen's menu panel: a strip of category tabs above an area that shows a
 * category grid, a sub-category list or the items of one sub-category. Tab definitions and item
 * statuses come from two server calls, and their JSON replies are parsed on the UI thread. The
 * status reply then loads items from the item manager into per-category lists keyed by category
 * name. Tabs and sub-category entries are found from clicked views through the string form of each
 * view's hashCode. Until SelectItem picks a tab, UpdateTabList shows the category grid; after that
 * it lays out tabs one fifth of the strip wide and fills the item area for the selected tab.
 */
package com.talsara.mitopubdemo;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderMenu implements ItemListCallBack, SearchBarCallBack, AddCustomItemCallBack, MenuListCallBack{

	private MainActivity mainActivity;
	private LinearLayout orderMenuTabLayout, orderMenuOpenFoodButton;
	private HorizontalScrollView orderMenuTabScroll;
	private LinearLayout orderMenuTabListView, orderMenuItemListView;
	private View mainView;
	private View selectedTab;
	/**
	 * Keyed by the string form of the tab view's hashCode, so a clicked view can be looked up
	 * directly.
	 */
	private Map<String, Tab> tabList;
	/**
	 * Maps priority to tab key. The strip order comes from sorting this map, so a later tab with
	 * the same priority replaces the earlier one here while still staying in tabList.
	 */
	private Map<Integer, String> tabListMap;
	/**
	 * Item lists keyed by category name and filled by InsertItem; isTouchScreen decides whether
	 * this map or tabTouchMenuList is used.
	 */
	private Map<String, MenuList> tabMenuList;
	private Map<String, TouchMenuList> tabTouchMenuList;
	/**
	 * Maps status id to name. The status reply refills it, and it is handed to every item list
	 * through SetStatusList.
	 */
	private Map<Integer, String> statusList;
	private SubCategoryList subCategoryListView;
	/**
	 * Current sub-category entries keyed by view hashCode. SetSubCategory rebuilds this map, and
	 * it is emptied once an item list is shown.
	 */
	private Map<String, SubCategory> subCategoryList;
	private AddCustomItem addCustomItem;
	private TouchCategoryList touchCategoryList;

	/**
	 * Sub-category whose items are on screen. An empty value means none, which lets TextChanged
	 * switch to a category freely.
	 */
	private String currentCategory = "";
	/**
	 * Each tab is the measured strip width divided by this, so five tabs fill the strip.
	 */
	private int noTabToShow = 5;
	private int mainViewWidth, mainViewHeight;
	private boolean scrollLock = false, isTouchScreen = true;
	/**
	 * While true, UpdateTabList shows the category grid instead of the tab strip. SelectItem
	 * clears it and Clear sets it again.
	 */
	private boolean firstTime = true;
	private MenuListCallBack menuListCallBack;
	/**
	 * Set once the first global layout pass has measured the scroll view.
	 */
	private boolean layoutReady = false;
	/**
	 * Parses the status reply, whose statusId and statusName arrays are parallel: index i of one
	 * pairs with index i of the other. Parsing and the list loading that follows run on the UI
	 * thread.
	 */
	protected NetworkResultCallBack getStatusListCallBack =  new NetworkResultCallBack() {
		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (result != null && !result.equals("")) {
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							if (resultObject.getInt("result") == 0) {
								JSONArray statusId = resultObject.getJSONArray("statusId");
								JSONArray statusName = resultObject.getJSONArray("statusName");
								// The map is cleared before refilling so that ids the server
								// dropped disappear. Items are loaded only after the map is
								// complete, so each list receives the statuses.
								statusList.clear();
								
								for (int i = 0; i < statusId.length(); i++) {
									statusList.put(statusId.getInt(i), statusName.getString(i));
								}
								GetItemList();
							} else {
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
	 * Parses the tab reply, made of four parallel arrays. A result other than 0 only logs the
	 * error message and keeps the current tabs.
	 */
	protected NetworkResultCallBack getTabListCallBack =  new NetworkResultCallBack() {
		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (result != null && !result.equals("")) {
							JSONObject resultObject = new JSONObject(result);

							Utilities.Debug("result:" + result);
							if (resultObject.getInt("result") == 0) {
								JSONArray idArray = resultObject.getJSONArray("id");
								JSONArray messageArray = resultObject.getJSONArray("message");
								JSONArray subCategoryArray = resultObject.getJSONArray("subCategory");
								JSONArray priorArray = resultObject.getJSONArray("prior");
								
								// The old tabs are destroyed first. If any array is shorter than
								// id, getString or getInt throws JSONException midway, and the
								// tabs inserted so far are kept without refreshing the strip.
								ClearTab();
								for (int i = 0; i < idArray.length(); i++) {
									InsertTab(idArray.getInt(i), messageArray.getString(i), subCategoryArray.getString(i), priorArray.getInt(i));
								}
								UpdateTabList();
							} else {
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
	 * Attached to the scroll view and to every tab.
	 */
	protected OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// When all tabs fit, swallow scroll gestures and treat a release as a click
			if (scrollLock && (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP)) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Forwarding the release keeps tab taps working even though the event is
					// consumed. For the scroll view itself, neither branch in onClickListener
					// matches.
					onClickListener.onClick(v);
				}
				return true;
			}
			
			return false;
		}
	};
	
	protected View.OnClickListener subCategoryOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The key is the clicked view's hashCode, the same key SetSubCategory stored.
			String key = "" + v.hashCode();
			
			if (subCategoryList.containsKey(key)) {
				SubCategory subCategory = subCategoryList.get(key);
				SetItemListView(subCategory.GetName());
			}
		}
	};

	protected OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == orderMenuOpenFoodButton) {
				addCustomItem.Clear();
				addCustomItem.Show(true);
			} else if (tabList.containsKey("" + v.hashCode())) {
				selectedTab = v;
				currentCategory = "";
				UpdateTabList();
			}
		}
	};


	public OrderMenu(MainActivity mainActivity) {
		this.mainActivity = mainActivity; 
		mainView = this.mainActivity.getLayoutInflater().inflate(R.layout.ordermenu, null);
		orderMenuTabLayout = (LinearLayout)mainView.findViewById(R.id.orderMenu_TabLayout);
		orderMenuOpenFoodButton = (LinearLayout)mainView.findViewById(R.id.orderMenu_OpenFoodButton);
		orderMenuTabScroll = (HorizontalScrollView)mainView.findViewById(R.id.orderMenu_Scroll);
		orderMenuTabListView = (LinearLayout)mainView.findViewById(R.id.orderMenu_TabList);
		orderMenuItemListView = (LinearLayout)mainView.findViewById(R.id.orderMenu_ItemList);
		tabList = new HashMap<String, Tab>();
		tabListMap = new HashMap<Integer, String>();
		tabMenuList = new HashMap<String, MenuList>();
		tabTouchMenuList = new HashMap<String, TouchMenuList>();
		statusList = new HashMap<Integer, String>();

		ViewTreeObserver vto = mainView.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
			@Override 
			public void onGlobalLayout() { 
				// Removed on the first call, so the measurement runs only once. The scroll view's
				// width and height later size every tab.
				mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this); 

				mainViewWidth = orderMenuTabScroll.getMeasuredWidth();
				mainViewHeight = orderMenuTabScroll.getMeasuredHeight();
				layoutReady = true;
				UpdateTabList();

			} 
		});	  

		orderMenuOpenFoodButton.setOnClickListener(onClickListener);

		orderMenuTabScroll.setOnTouchListener(onTouchListener);

		subCategoryListView = new SubCategoryList(mainActivity);
		subCategoryList = new HashMap<String, SubCategory>();
		addCustomItem = new AddCustomItem(mainActivity);
		addCustomItem.SetCallBack(this);
		addCustomItem.Show(false);
		
		touchCategoryList = new TouchCategoryList(mainActivity);
		touchCategoryList.SetCallBack(this);
	}
	
	/**
	 * One eighth of the item area's height; for example, 800 px gives 100. The result is 0 before
	 * the view is laid out.
	 */
	public int GetItemHeight() {
		return (orderMenuItemListView.getHeight() / 8);
	}
	
	/**
	 * Both requests configure the shared mainActivity.networkConnection step by step: method name,
	 * cleared params, credentials, then post. These steps must keep this order.
	 */
	public void GetStatusList() {
		mainActivity.networkConnection.SetMethodName("getStatusList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.PostResult(getStatusListCallBack);
	}
	
	public void GetTabList() {
		mainActivity.networkConnection.SetMethodName("getTabList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.PostResult(getTabListCallBack);
	}
	
	/**
	 * Keys the tab by its view's hashCode and registers the same id and name with the category
	 * grid under its priority.
	 */
	public void InsertTab(int id, String name, String subCategory, int prior) {
		Tab tab = new Tab(mainActivity, id, name, subCategory);
		tab.SetTouchListener(onTouchListener);
		tab.GetView().setOnClickListener(onClickListener);
		tabList.put("" + tab.GetView().hashCode(), tab);
		tabListMap.put(prior, "" + tab.GetView().hashCode());
		
		touchCategoryList.InsertCategoryItem(prior, id, name);
	}
	
	/**
	 * Maps the lowercase name plus a running index to the tab key; the index keeps duplicate names
	 * apart. For example, two Drinks tabs become drinks0 and drinks1. The result is then sorted by
	 * that key.
	 */
	public Map<String, String> SortByTabName() {
		String key;
		int i = 0;
		Map<String, String> sortedMap = new HashMap<String, String>();
		
		for (Iterator<String> it = tabList.keySet().iterator(); it.hasNext(); ) {
			key = it.next();
			
			Tab tab = tabList.get(key);
			sortedMap.put(tab.GetName().toLowerCase() + i, key);
			i++;
		}	
		
		return Utilities.SortByKeys(sortedMap);
	}

	/**
	 * Rebuilds the strip. With firstTime set it shows the category grid. Otherwise, once the width
	 * is known, it adds tabs in priority order, marks the selected one, pads the strip with a
	 * blank tab when all tabs fit, and shows the selected tab's sub-categories.
	 */
	public void UpdateTabList() {
		int i = 0, empty;
		Tab tab;
		String keyString;
		Map<Integer, String> sortedMap; 

		// Only this statement depends on layoutReady. The branches below run either way, and the
		// tab branch waits on mainViewWidth instead.
		if (layoutReady)
			orderMenuTabLayout.setLayoutParams((firstTime) ? Utilities.NOWIDTHHEIGHTPARAMS : Utilities.EQUALHEIGHTPARAMS);

			if (firstTime) {
				SetCategoryListView();
			} else {
				if (mainViewWidth > 0) {
					// For example, a width of 1003 gives 200 px per tab through integer division.
					int selectedTabWidth = mainViewWidth / noTabToShow;
					int tabWidth = selectedTabWidth, tabHeight = mainViewHeight;
					LayoutParams selectedTabParams = new LinearLayout.LayoutParams(selectedTabWidth, tabHeight);				
					LayoutParams tabParams = new LinearLayout.LayoutParams(tabWidth, tabHeight);	
					Utilities.Debug("tabWidth " + tabWidth + ":" + tabHeight);
					orderMenuTabListView.removeAllViews();
					int otherBorder = R.layout.tab_border_left;
					sortedMap = Utilities.SortByKeys(tabListMap);
					if (sortedMap.size() > 0) {
						i = 0;
						for (Entry<Integer, String> entrySet: sortedMap.entrySet()) {
							keyString = entrySet.getValue();
	
							tab = tabList.get(keyString);
							// When nothing is selected, the first tab in priority order becomes
							// the selected tab.
							if (selectedTab == null) {
								selectedTab = tab.GetView();
							}
							
							i++;
							// With exactly five tabs, the last one takes the rounding remainder:
							// 1003 - 4*200 = 203 px.
							if (i == noTabToShow && i == sortedMap.size()) {
								tabParams = new LinearLayout.LayoutParams(mainViewWidth - (noTabToShow - 1) * tabWidth, tabHeight);	
							}
							// Tabs before the selected one get the left border and tabs after it
							// get the right border, because otherBorder switches here.
							if (selectedTab == tab.GetView()) {
								tab.GetView().setBackgroundResource(R.layout.tab_border_selected);
								tab.SetTextColor(ColorManager.WHITE);
								otherBorder = R.layout.tab_border_right;
								tab.GetView().setLayoutParams(tabParams);
							} else {
								tab.GetView().setBackgroundResource(otherBorder);
								tab.SetTextColor(ColorManager.DARK_BLUE);
								tab.GetView().setLayoutParams(tabParams);
							}	
							orderMenuTabListView.addView(tab.GetView());
						}
					}
					
					// For example, three tabs at 200 px leave a 400 px blank tab. scrollLock then
					// makes onTouchListener absorb drags.
					if (tabList.size() <= noTabToShow) {
						empty = noTabToShow - sortedMap.size();
						if (empty > 0) {
							LinearLayout emptyTab = new LinearLayout(mainActivity);
							LayoutParams emptyTabParams = new LinearLayout.LayoutParams(tabWidth * (empty), tabHeight);
							emptyTab.setBackgroundResource(R.layout.tab_border_empty);
							emptyTab.setLayoutParams(emptyTabParams);
							orderMenuTabListView.addView(emptyTab);
						}
						
						scrollLock = true;
					} else {
						scrollLock = false;
					}
					Utilities.Debug("selectedTab click " + selectedTab + ":" + (selectedTab != null && tabList.containsKey("" + selectedTab.hashCode())));
					// Only a view still present in tabList loads its sub-categories.
					if (selectedTab != null && tabList.containsKey("" + selectedTab.hashCode())) {
						SetSubCategory(tabList.get("" + selectedTab.hashCode()));
					}
				}
			}
	}
	
	public void ClearSubCategory() {
		for (SubCategory subCategory : subCategoryList.values()) {
			subCategory.Destory();
		}
		subCategoryList.clear();
	}
	
	/**
	 * Builds one entry per sub-category of the tab. With exactly one entry, key still holds that
	 * entry's key, so its items show directly. With none or several, the list view is shown so the
	 * user can choose.
	 */
	public void SetSubCategory(Tab tab) {
		String key = "";
		ClearSubCategory();
		orderMenuItemListView.removeAllViews();
		for (String subCategoryText: tab.GetSubCategoryList()) {
			SubCategory subCategory = new SubCategory(mainActivity, subCategoryOnClickListener);
			subCategory.SetData(subCategoryText);
			key = ("" + subCategory.GetView().hashCode());
			subCategoryList.put(key, subCategory);
		}
		if (subCategoryList.size() == 1) {
			SubCategory subCategory = subCategoryList.get(key);
			SetItemListView(subCategory.GetName());
		} else {
			subCategoryListView.SetData(subCategoryList);
			orderMenuItemListView.addView(subCategoryListView.GetView());
			subCategoryListView.UpdateListView();
		}
	}
	
	/**
	 * An empty name is ignored, which TextChanged relies on when no tab matched. A name with no
	 * list clears the area and shows nothing. Once shown, the sub-category entries are destroyed
	 * because the choice has been made.
	 */
	public void SetItemListView(String subCategory) {
		Utilities.Debug("subCategory " + subCategory);
		MenuList menuList;
		View view;
		TouchMenuList touchMenuList;
		if (!subCategory.equals("")) {
			currentCategory = subCategory;
			Utilities.Debug("currentCategory SetItemListView " + currentCategory);
			orderMenuItemListView.removeAllViews();
			if (!isTouchScreen) {
				if (tabMenuList.containsKey(currentCategory)) {
					menuList = tabMenuList.get(currentCategory);
					view = menuList.GetView();
					if (view != null) {
						menuList.UpdateViewList();
						orderMenuItemListView.addView(view);
					}
				}
			} else {
				if (tabTouchMenuList.containsKey(currentCategory)) {
					touchMenuList = tabTouchMenuList.get(currentCategory);
					view = touchMenuList.GetView();
					if (view != null) {
						touchMenuList.UpdateViewList();
						orderMenuItemListView.addView(view);
					}
				}
			}
			ClearSubCategory();
			subCategoryListView.Clear();
		}
	}
	
	public void SetCategoryListView() {
		// Without tabs the item area keeps whatever it was showing.
		if (tabListMap.size() > 0) {
			orderMenuItemListView.removeAllViews();
			touchCategoryList.UpdateViewList();
			orderMenuItemListView.addView(touchCategoryList.GetView());
		}
	}

	/**
	 * Passes every item from the item manager through InsertItem. The status reply calls this
	 * after filling statusList.
	 */
	public void GetItemList() {
		Map<Integer, ItemData> itemList = mainActivity.itemManager.ItemList();

		for (ItemData item : itemList.values()) {
			InsertItem(item);
		}
	}

	/**
	 * Stores the callback for lists created later and passes it to each existing MenuList.
	 * TouchMenuList instances receive it whenever InsertItem touches them.
	 */
	public void SetCallBack(MenuListCallBack callback) {
		menuListCallBack = callback;
		for (MenuList menuList: tabMenuList.values()) {
			menuList.SetCallBack(menuListCallBack);
		}
	}

	/**
	 * Detaches the panel from its parent so it can be added to another container.
	 */
	public void DeAttach() {
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null)
			parent.removeView(mainView);
	}

	/**
	 * Clears the selection, both tab maps and the category grid. Item lists are kept; ClearContent
	 * removes those.
	 */
	public void ClearTab() {
		selectedTab = null;		
		orderMenuTabListView.removeAllViews();
		if (tabList.size() > 0) {
			for (Tab tab: tabList.values()) {
				tab.Destroy();
			}
		}
		tabList.clear();	
		tabListMap.clear();
		
		touchCategoryList.Clear();
	}

	public void ClearContent() {
		if (tabMenuList.size() > 0) {
			for (MenuList menuList: tabMenuList.values()) {
				menuList.Destroy();
			}
			tabMenuList.clear();
		}
		
		if (tabTouchMenuList.size() > 0) {
			for (TouchMenuList menuList: tabTouchMenuList.values()) {
				menuList.Destroy();
			}
			tabTouchMenuList.clear();
		}
	}

	/**
	 * A full reset; firstTime makes the next UpdateTabList show the category grid again.
	 */
	public void Clear() {
		firstTime = true;
		ClearTab();
		ClearContent();
	}

	public View GetView() {
		return mainView;
	}

	/**
	 * Pushes the search text into every category's list and may switch tabs. The first category
	 * with results wins unless a later one matches fully; for example, Drinks with partial hits
	 * followed by Mains with a full match picks Mains. It switches when no category is shown, when
	 * the current one has no results but another does, or when another matches fully and the
	 * current one does not.
	 */
	@Override
	public void TextChanged(String text) {
		MenuList menuList;
		TouchMenuList touchMenuList;
		boolean hasFullMatched = false;
		View firstResultView = null;
		Tab tab;
		// The map returned by SortByKeys is kept, and its iteration order decides which category
		// counts as first.
		tabListMap = Utilities.SortByKeys(tabListMap);
		String keyString = "", firstSubCategory = "";
		Map.Entry<Integer, String> entrySet;
		
		for (Iterator<Entry<Integer, String>> it = tabListMap.entrySet().iterator(); it.hasNext(); ) {
			entrySet = it.next();
			keyString = entrySet.getValue();
			
			if (tabList.containsKey(keyString)) {
				tab = tabList.get(keyString);
				Utilities.Debug("tab " + tab);
				if (tab != null) {
					ArrayList<String> subCategoryList = tab.GetSubCategoryList();
					Utilities.Debug("subCategoryList.size() " + subCategoryList.size());
					for (String category: subCategoryList) {
						Utilities.Debug("category " + category);
						if (!isTouchScreen) {
							if (tabMenuList.containsKey(category)) {
								menuList = tabMenuList.get(category);
								menuList.TextChanged(text);
								if (menuList.SearchCount() > 0 && (firstResultView == null || menuList.HasFullMatched())) {
									if (menuList.HasFullMatched()) {
										hasFullMatched = true;
									}
									firstResultView = tab.GetView();
									firstSubCategory = category;
								}
							}
						} else {
							if (tabTouchMenuList.containsKey(category)) {
								touchMenuList = tabTouchMenuList.get(category);
								touchMenuList.TextChanged(text);
								if (touchMenuList.SearchCount() > 0 && (firstResultView == null || touchMenuList.HasFullMatched())) {
									if (touchMenuList.HasFullMatched()) {
										hasFullMatched = true;
									}
									firstResultView = tab.GetView();
									firstSubCategory = category;
								}
							}
						}
					}
				}
				
			}
		}
		
		Utilities.Debug("currentCategory " + currentCategory);
		if (!isTouchScreen) {
			if (currentCategory.equals("") || tabMenuList.containsKey(currentCategory)) {
				menuList = tabMenuList.get(currentCategory);
				Utilities.Debug("firstResultView:" + firstResultView);
				if (currentCategory.equals("") || (menuList.SearchCount() == 0 && firstResultView != null) || (hasFullMatched == true && !menuList.HasFullMatched())) {
					selectedTab = firstResultView;
					UpdateTabList();
					SetItemListView(firstSubCategory);
				}
			}
		} else {
			// When currentCategory is empty, the condition below short-circuits before the list
			// looked up for it is used.
			if (currentCategory.equals("") || tabTouchMenuList.containsKey(currentCategory)) {
				touchMenuList = tabTouchMenuList.get(currentCategory);
				Utilities.Debug("firstResultView:" + firstResultView);
				if (currentCategory.equals("") || (touchMenuList.SearchCount() == 0 && firstResultView != null) || (hasFullMatched == true && !touchMenuList.HasFullMatched())) {
					// When nothing matched, firstResultView is null, so UpdateTabList selects the
					// first tab. The empty firstSubCategory then makes SetItemListView do nothing.
					selectedTab = firstResultView;
					UpdateTabList();
					SetItemListView(firstSubCategory);
				}
			}
		}
	}

	@Override
	public void InsertItem(ItemData itemData) {
		MenuList menuList;
		TouchMenuList touchMenuList;
		if (itemData != null && itemData.status != 4) {
			if (!isTouchScreen) {
				Map<Integer, ItemPriceData> itemPriceDataList = itemData.itemPriceDataList;

				for (ItemPriceData itemPriceData : itemPriceDataList.values()) {
					if (tabMenuList.containsKey(itemPriceData.categoryName)) {
						
						menuList = tabMenuList.get(itemPriceData.categoryName);
						menuList.SetStatusList(statusList);
						menuList.InsertMenuItem(itemData, itemPriceData);
					} else {
						menuList = new MenuList(mainActivity);
						menuList.SetStatusList(statusList);
						menuList.SetCallBack(menuListCallBack);
						menuList.InsertMenuItem(itemData, itemPriceData);

						tabMenuList.put(itemPriceData.categoryName, menuList);
					}
				}
			} else {
				Map<Integer, ItemPriceData> itemPriceDataList = itemData.itemPriceDataList;

				for (ItemPriceData itemPriceData : itemPriceDataList.values()) {
					if (tabTouchMenuList.containsKey(itemPriceData.categoryName)) {
						
						touchMenuList = tabTouchMenuList.get(itemPriceData.categoryName);
						touchMenuList.SetStatusList(statusList);
						touchMenuList.SetCallBack(menuListCallBack);
						touchMenuList.InsertMenuItem(itemData, itemPriceData);
					} else {
						touchMenuList = new TouchMenuList(mainActivity);
						touchMenuList.SetStatusList(statusList);
						touchMenuList.SetCallBack(menuListCallBack);
						touchMenuList.InsertMenuItem(itemData, itemPriceData);
						tabTouchMenuList.put(itemPriceData.categoryName, touchMenuList);
					}
				}
			}
		}
	}

	@Override
	public void SetRefreshTime(Date date) {

	}

	@Override
	public void UpdateView() {
		if (!isTouchScreen) {
			for (MenuList menuList: tabMenuList.values()) {
				menuList.UpdateViewList();
			}
		} else {
			for (TouchMenuList menuList: tabTouchMenuList.values()) {
				menuList.UpdateViewList();
			}
		}
	}

	@Override
	public void RemoveItem(int itemId) {
		if (!isTouchScreen) {
			for (MenuList menuList: tabMenuList.values()) {
				menuList.RemoveItem(itemId);
			}
		} else {
			for (TouchMenuList menuList: tabTouchMenuList.values()) {
				menuList.RemoveItem(itemId);
			}
		}
	}

	@Override
	public void UpdateItemAvailability(int itemId, int status) {
		
	}

	@Override
	public void ImageLoaded(int itemId, Bitmap img) {

	}

	/**
	 * Reports the item count times to the outer callback with category 0. Nothing happens before
	 * SetCallBack is called.
	 */
	@Override
	public void AddedItem(int itemId, int count) {
		if (menuListCallBack != null) {
			for (int i = 0; i < count; i++) {
				menuListCallBack.SelectItem(itemId, 0);
			}
		}
	}
	
	@Override
	public void SelectItem(int itemId, int categoryId) {
		for (Tab tab: tabList.values()) {
			if (tab != null && tab.GetId() == itemId) {
				firstTime = false;
				this.selectedTab = tab.GetView();
				currentCategory = "";
				UpdateTabList();
				break;
			}
		}
	}
}
