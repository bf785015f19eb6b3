/*
 * Builds the main screen's frame from a layout and links it to the host activity: a tab bar, a
 * search bar and a bottom area. A tab tap is matched to its TabItem by the tapped view's hash
 * code. The tab's image id then either opens a screen or opens a pop-up SubBar, and the activity's
 * account type decides which tabs appear. Search text is trimmed and passed in lowercase to
 * whichever SearchBarCallBack is registered. A thread started in the constructor calls
 * UpdateProcessIn5sec every five seconds until KillThread runs. For account type 3, each call
 * polls the server for a new order and for a waiter print, builds receipt text, prints it and
 * reports the printed id back.
 */
package com.talsara.mitopubdemo;

import android.inputmethodservice.InputMethodService;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements KeyboardCallBack so that keyBoardHide can move focus off the search field. It is
 * built with an activity reference and is used as a view holder through GetView.
 */
public class Base extends InputMethodService implements KeyboardCallBack{
	
	private MainActivity mainActivity;
	private View mainView;
	private LinearLayout baseTabBar, baseBottomView, baseSearchBar, baseSearchView, baseClearButton;
	private RelativeLayout baseBackground;
	private NewOrder newOrder;
	/**
	 * Keyed by the string form of each tab view's hashCode(). Clicks map back through the same
	 * string, so the key must always be built as ""+view.hashCode().
	 */
	private Map<String, TabItem> tabItemList;
	/**
	 * Maps a tab's normal drawable id to its key in tabItemList. Lookups go from drawable id to
	 * view key to TabItem.
	 */
	private Map<Integer, String> tabItemMap;
	/**
	 * Normal drawable id of the tab last handled by SetTab, or the id set by RevertPreviousTab.
	 */
	private int selectedTab;
	/**
	 * Loop flag read by RunningThread. Only KillThread sets it to true.
	 */
	private boolean stop = false;
	private Thread thread;

	
	private SearchBarCallBack searchBarCallBack;
	
	/**
	 * filterText keeps the trimmed search text with its case. viewIdToProceed holds the tab key
	 * waiting on the "unsaved changes" dialog.
	 */
	private String filterText = "", viewIdToProceed;
	/**
	 * -1 means there is no previous tab. RevertPreviousTab only looks up values greater than zero.
	 */
	private int prevSelectedTab = -1;
	
	/**
	 * Filled by GenerateReceipt and PrintPaidAmount, then extended and printed by PrintReceipt.
	 */
	private String receiptText = "";
	
	private long lastUpdateTime;

	/**
	 * At most one SubBar exists at a time. SetTab destroys it before handling the next tab.
	 */
	private SubBar subBar;
	private EditText baseSearchEditText;
	ViewGroup.LayoutParams matchParentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	
	/**
	 * Order matters here: the views are found before the search field is added to them, and
	 * InitTab fills both maps before SetHome, because UpdateTab resolves tabs through tabItemMap.
	 * The polling thread starts last, once every field it touches is set.
	 */
	public Base(MainActivity _mainActivity){
		mainActivity = _mainActivity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.base, null);
		
		baseTabBar = (LinearLayout)mainView.findViewById(R.id.base_TabBar);
		baseBottomView = (LinearLayout)mainView.findViewById(R.id.base_BottomView);
		baseSearchBar = (LinearLayout)mainView.findViewById(R.id.base_SearchBar);
		baseSearchView = (LinearLayout)mainView.findViewById(R.id.base_Search);
		baseClearButton = (LinearLayout)mainView.findViewById(R.id.base_ClearButton);
		baseBackground = (RelativeLayout)mainView.findViewById(R.id.base_Background);
		
		// On Back key-down the search field gives its focus to the tab bar. It returns false, so
		// the key event is not consumed and normal Back handling still runs.
		baseSearchEditText = new EditText(mainActivity){
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
		    		if(baseSearchEditText!=null){
		    			baseSearchEditText.clearFocus();
		    			baseTabBar.requestFocus();		    			
		    			return false;
		    		}
		        }
		        return super.onKeyPreIme(keyCode, event);
		    }
		};
		
		// The hint is wrapped in nested small tags: four levels when fontRatio is 0.5 or less, two
		// otherwise.
		if (Utilities.fontRatio <= 0.5f){
			baseSearchEditText.setHint(Html.fromHtml("<small><small><small><small>"+mainActivity.getString(R.string.search_text)+"</small></small></small></small>"));
		} else{
			baseSearchEditText.setHint(Html.fromHtml("<small><small>"+mainActivity.getString(R.string.search_text)+"</small></small>"));
		}
		baseSearchEditText.setHintTextColor(ColorManager.WHITE);
		baseSearchEditText.setTextColor(ColorManager.WHITE);
		baseSearchEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		baseSearchEditText.setBackgroundResource(R.layout.text_line);
		baseSearchEditText.setLines(1);
		baseSearchEditText.setSingleLine(true);
		baseSearchEditText.addTextChangedListener(textWatcher);
		baseSearchEditText.setOnEditorActionListener(onEditorActionListener);
		baseSearchEditText.setTypeface(mainActivity.futuraLTMediumTypeFace);
		
		baseSearchView.addView(baseSearchEditText);
		
		baseClearButton.setOnClickListener(onClickListener);
		
		// newOrder is only placed in the tab bar when UpdateTab runs for account type 3.
		newOrder = new NewOrder(mainActivity);
		
		tabItemList = new HashMap<String, TabItem>();
		tabItemMap = new HashMap<Integer, String>();
		
		InitTab();
		
		SetHome();
		subBar = null;
		
		// The thread keeps running until KillThread sets stop.
		stop = false;
		thread = new RunningThread();
		thread.start();
	}
	
	/**
	 * The two arrays are parallel, so index i pairs a tab's normal image with its alternate image,
	 * and both must keep the same length and order. Every TabItem shares onClickListener. All
	 * fifteen tabs are created here, but only those listed later in UpdateTab are placed in the
	 * bar.
	 */
	public void InitTab(){
		int[] tabItems = new int[]{R.drawable.tab_home, R.drawable.tab_new_bill, R.drawable.tab_by_item, R.drawable.tab_order_list,
				R.drawable.tab_touch_screen, R.drawable.tab_numberpad, R.drawable.tab_insert_product, R.drawable.tab_transaction, R.drawable.tab_discount,
				R.drawable.tab_user_account, R.drawable.tab_setting, R.drawable.tab_by_item_discount, R.drawable.tab_touch_screen_discount, R.drawable.tab_attendance, R.drawable.tab_salary};
		int[] tabItems2 = new int[]{R.drawable.tab_home2, R.drawable.tab_new_bill2, R.drawable.tab_by_item2, R.drawable.tab_order_list2,
				R.drawable.tab_touch_screen2, R.drawable.tab_numberpad2, R.drawable.tab_insert_product2, R.drawable.tab_transaction2, R.drawable.tab_discount2,
				R.drawable.tab_user_account2, R.drawable.tab_setting2, R.drawable.tab_by_item_discount2, R.drawable.tab_touch_screen_discount2, R.drawable.tab_attendance2, R.drawable.tab_salary2};
		
		for (int i=0;i<tabItems.length;i++){
			TabItem tabItem = new TabItem(mainActivity, tabItems[i], tabItems2[i], onClickListener);
			tabItem.GetView().setLayoutParams(Utilities.EQUALWIDTHPARAMS);
			tabItemList.put(""+tabItem.GetView().hashCode(), tabItem);
			tabItemMap.put(tabItems[i], ""+tabItem.GetView().hashCode());
		}		
	}
	
	public void ShowSearchBar(boolean bShow){
		baseSearchBar.setVisibility(bShow?View.VISIBLE:View.GONE);
	}
	
	public void SetBackground(int color){
		baseBackground.setBackgroundColor(color);
	}
	
	/**
	 * Picks the visible tabs by account type: seven for type 2 or lower, seven for type 3
	 * (attendance instead of salary), and four for any other type. Bar order follows array order.
	 */
	public void SetHome(){
		int[] tabItems;
		if (mainActivity.accType<=2){
			tabItems = new int[]{R.drawable.tab_home, R.drawable.tab_new_bill, R.drawable.tab_order_list,
					R.drawable.tab_insert_product, R.drawable.tab_transaction, R.drawable.tab_salary, R.drawable.tab_setting};
		} else if (mainActivity.accType == 3){
			tabItems = new int[]{R.drawable.tab_home, R.drawable.tab_new_bill, R.drawable.tab_order_list, 
					R.drawable.tab_insert_product, R.drawable.tab_attendance, R.drawable.tab_transaction, R.drawable.tab_setting};
		} else{
			tabItems = new int[]{R.drawable.tab_home, R.drawable.tab_new_bill, R.drawable.tab_attendance, R.drawable.tab_setting};
		}
		UpdateTab(tabItems);
	}
	
	/**
	 * mapId is a tab's normal drawable id. On ORDERMENU with unsaved cart changes the key is
	 * parked in viewIdToProceed, and the switch happens only when "Yes" runs
	 * quitWithoutSaveListener. Ids not in tabItemMap are ignored.
	 */
	public void SetTabByMapId(int mapId){
		if (tabItemMap.containsKey(mapId)){
			String tabViewId = tabItemMap.get(mapId);
			if (mainActivity.currentScreen == MainActivity.SCREEN.ORDERMENU && mainActivity.orderCart.IsChangesMade()){
				viewIdToProceed = tabViewId;
				Utilities.PromptDialog(mainActivity,
						"Warning",
						"Changes might lost without confirm. Continue to quit?",
						"Yes", "No",
						quitWithoutSaveListener,
						null);
			} else{
				SetTab(tabViewId);
			}
		}
	}
	
	/**
	 * Highlights the tab, removes any open SubBar and records the previous selection, then
	 * switches on the tab's normal image id. The tab either opens a screen or opens a SubBar of
	 * sub-tabs that depends on account type. Keys not in tabItemList do nothing.
	 */
	public void SetTab(String viewId){
		if (tabItemList.containsKey(viewId)){
			TabItem tabItem = tabItemList.get(viewId);
			int[] tabItems = null;
				TabSelected(tabItem.GetView());
				if (subBar != null){
					subBar.Destroy();
					subBar = null;
				}
				// Saved before selectedTab changes further down, so RevertPreviousTab can return
				// to it.
				prevSelectedTab = selectedTab;
				switch (tabItem.GetImageId()){
					case R.drawable.tab_home: {
						mainActivity.SetScreen(MainActivity.SCREEN.HOME);					
					} break;
					case R.drawable.tab_new_bill:{
						mainActivity.SetScreen(MainActivity.SCREEN.TABLELIST);
					} break;
					case R.drawable.tab_order_list:{
						mainActivity.SetScreen(MainActivity.SCREEN.CURRENTORDERLIST);
					} break;
					case R.drawable.tab_insert_product:{
						// The SubBar is anchored at the tab's left edge, just below its bottom
						// edge. For example, a tab on screen at (120, 40) with height 60 opens a
						// SubBar at (120, 100).
						int location[] = new int[2];
						tabItem.GetView().getLocationOnScreen(location);					
						subBar = new SubBar(mainActivity, location[0], location[1]+tabItem.GetView().getHeight());
						subBar.AddSubTab(R.drawable.sub_stocklist, R.drawable.sub_stocklist2);
						if (mainActivity.accType <= 2){
							subBar.AddSubTab(R.drawable.sub_productsettings, R.drawable.sub_productsettings2);
						}
						subBar.Show(true);
					} break;
					case R.drawable.tab_transaction:{
						// Type 2 or lower gets six sub-tabs, type 3 gets three, and any other type
						// goes straight to the TRANSACTION screen.
						if (mainActivity.accType <= 2){
							int location[] = new int[2];
							tabItem.GetView().getLocationOnScreen(location);					
							subBar = new SubBar(mainActivity, location[0], location[1]+tabItem.GetView().getHeight());
							subBar.AddSubTab(R.drawable.sub_inventoryreport, R.drawable.sub_inventoryreport2);
							subBar.AddSubTab(R.drawable.sub_alltransaction, R.drawable.sub_alltransaction2);
							subBar.AddSubTab(R.drawable.sub_todaysales, R.drawable.sub_todaysales2);
							subBar.AddSubTab(R.drawable.sub_management, R.drawable.sub_management2);
							subBar.AddSubTab(R.drawable.sub_chart, R.drawable.sub_chart2);
							subBar.AddSubTab(R.drawable.sub_attendance, R.drawable.sub_attendance2);
							subBar.Show(true);
						} else if (mainActivity.accType == 3){
							int location[] = new int[2];
							tabItem.GetView().getLocationOnScreen(location);					
							subBar = new SubBar(mainActivity, location[0], location[1]+tabItem.GetView().getHeight());
							subBar.AddSubTab(R.drawable.sub_inventoryreport, R.drawable.sub_inventoryreport2);
							subBar.AddSubTab(R.drawable.sub_alltransaction, R.drawable.sub_alltransaction2);
							subBar.AddSubTab(R.drawable.sub_todaysales, R.drawable.sub_todaysales2);
							subBar.Show(true);
						} else{
							mainActivity.SetScreen(MainActivity.SCREEN.TRANSACTION);
						}
					} break;
					case R.drawable.tab_discount:{
						mainActivity.SetScreen(MainActivity.SCREEN.DISCOUNT);
					} break;
					case R.drawable.tab_user_account:{
						mainActivity.SetScreen(MainActivity.SCREEN.USERACCOUNT);
					} break;
					case R.drawable.tab_setting:{
						if (mainActivity.accType <= 2){
							int location[] = new int[2];
							tabItem.GetView().getLocationOnScreen(location);					
							subBar = new SubBar(mainActivity, location[0], location[1]+tabItem.GetView().getHeight());
							subBar.AddSubTab(R.drawable.sub_useraccount, R.drawable.sub_useraccount2);
							subBar.AddSubTab(R.drawable.sub_bluetooth, R.drawable.sub_bluetooth2);
							subBar.Show(true);
						} else{
							mainActivity.SetScreen(MainActivity.SCREEN.SETTING);
						}
					} break;
					case R.drawable.tab_by_item_discount: {
						mainActivity.SetScreen(MainActivity.SCREEN.MODIFYDISCOUNT);
					} break;
					case R.drawable.tab_touch_screen_discount: {
						mainActivity.SetScreen(MainActivity.SCREEN.MODIFYDISCOUNTTOUCH);
					} break;
					case R.drawable.tab_attendance: {
						// Only types 3 and 6 change screen here. For other types the tab is
						// highlighted and recorded, but the screen stays as it is.
						if (mainActivity.accType == 3){
							mainActivity.SetScreen(MainActivity.SCREEN.ATTENDANCELIST);
						} else if (mainActivity.accType == 6){
							mainActivity.SetScreen(MainActivity.SCREEN.MARKATTENDANCE);
						}						
					} break;
					case R.drawable.tab_salary: {
						int location[] = new int[2];
						tabItem.GetView().getLocationOnScreen(location);					
						subBar = new SubBar(mainActivity, location[0], location[1]+tabItem.GetView().getHeight());
						subBar.AddSubTab(R.drawable.sub_employeesalary, R.drawable.sub_employeesalary2);
						subBar.AddSubTab(R.drawable.sub_salarytierlist, R.drawable.sub_salarytierlist2);
						subBar.AddSubTab(R.drawable.sub_additionalcommission, R.drawable.sub_additionalcommission2);
						subBar.Show(true);
					} break;
				}
					selectedTab = tabItem.GetImageId();
				
				UpdateTab(tabItems);
		}
	}
	
	/**
	 * Looks up the previous tab's view through both maps. If none is found, view stays null,
	 * TabSelected resets every tab, and both selection fields become -1. If one is found,
	 * prevSelectedTab and selectedTab both take that tab's id.
	 */
	public void RevertPreviousTab(){
		View view = null;
		int newPrevTab = -1;
		if (prevSelectedTab>0){
			if (tabItemMap.containsKey(prevSelectedTab)){
				String viewId = tabItemMap.get(prevSelectedTab);
				if (tabItemList.containsKey(viewId)){
					view = tabItemList.get(viewId).GetView();
					newPrevTab = tabItemList.get(viewId).GetImageId();
				}
			}
		}
		prevSelectedTab = newPrevTab;
		selectedTab = prevSelectedTab;
		
		TabSelected(view);
	}
	
	public void ResetTab(){
		for (TabItem tabItem : tabItemList.values()){
			tabItem.Reset();
		}
	}
	
	/**
	 * A null array leaves the bar as it is. Otherwise the bar is rebuilt in array order, and ids
	 * without a map entry or with an empty key are skipped.
	 */
	public void UpdateTab(int[] tabItems){
		if (tabItems != null){
			baseTabBar.removeAllViews();
			for (int i=0;i<tabItems.length;i++){
				if (tabItemMap.containsKey(tabItems[i])){
					String viewId = tabItemMap.get(tabItems[i]);
					if (!viewId.equals("")){
						if (tabItemList.containsKey(viewId)){				
							TabItem tabItem = tabItemList.get(viewId);
							baseTabBar.addView(tabItem.GetView());
						}
					}
				}
			}
			//Add empty space
			int tabSpaceLeft = (mainActivity.accType == 3?6:7) - tabItems.length;
			Utilities.Debug("tabItems.length"+tabSpaceLeft+":"+tabItems.length);
			if (tabSpaceLeft>0){
				LinearLayout emptyView = new LinearLayout(mainActivity);
				emptyView.setLayoutParams(Utilities.GetWidthParams(0.1f*tabSpaceLeft));
				baseTabBar.addView(emptyView);
			}
			
			Utilities.Debug("mainActivity.accType "+mainActivity.accType+":");
			if (mainActivity.accType == 3){
				// newOrder is cleared each time the bar is rebuilt, before it is added back at the
				// end.
				newOrder.Clear();
				newOrder.GetView().setLayoutParams(Utilities.GetWidthParams(0.1f));
				baseTabBar.addView(newOrder.GetView());
			}
		}
	}
	
	/**
	 * Yes-button action of the unsaved-changes dialog. It runs the deferred tab switch, then
	 * empties the parked key.
	 */
	protected View.OnClickListener quitWithoutSaveListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			SetTab(viewIdToProceed);
			viewIdToProceed = "";
		}
	};
	
	/**
	 * Pushes the current filter at once, so a newly registered listener starts in step with the
	 * search field. Passing null stops the notifications.
	 */
	public void SetCallBack(SearchBarCallBack callback){
		searchBarCallBack = callback;
		if (searchBarCallBack != null){
			searchBarCallBack.TextChanged(filterText.toLowerCase());
		}
	}
	
	/**
	 * Always removes the previous bottom view. A null argument leaves the area empty, and any
	 * other view is stretched to fill it.
	 */
	public void SetBottomView(View v){
		baseBottomView.removeAllViews();
		if (v != null){
			v.setLayoutParams(matchParentParams);
			baseBottomView.addView(v);
		}
	}
	
	/**
	 * Takes a normal drawable id, not a view id. It only changes highlighting: no screen change,
	 * no SubBar and no change to selectedTab.
	 */
	public void TabSelectedByViewId(int mapId){
		if (tabItemMap.containsKey(mapId)){
			String tabViewId = tabItemMap.get(mapId);
			if (!tabViewId.equals("")){
				if (tabItemList.containsKey(tabViewId)){
					TabItem tabItem = tabItemList.get(tabViewId);
					TabSelected(tabItem.GetView());
				}
			}
		}
	}
	
	/**
	 * Compares by reference. The matching tab calls UpdateImage and every other tab resets, so a
	 * null or unknown view resets all of them.
	 */
	public void TabSelected(View v){
		for (TabItem tabItem : tabItemList.values()){
			if (v == tabItem.GetView()){
				tabItem.UpdateImage();
			} else{
				tabItem.Reset();
			}
		}
	}
	
	/**
	 * Shared by the clear button and every tab. Any view other than the clear button is treated as
	 * a tab, and its hashCode string is looked up as the tabItemList key.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			if (v == baseClearButton){
				ClearText();
			} else {
				if (mainActivity.currentScreen == MainActivity.SCREEN.ORDERMENU && mainActivity.orderCart.IsChangesMade()){
					viewIdToProceed = ""+v.hashCode();
					Utilities.PromptDialog(mainActivity,
							"Warning",
							"Changes might lost without confirm. Continue to quit?",
							"Yes", "No",
							quitWithoutSaveListener,
							null);
				} else{
					SetTab(""+v.hashCode());
				}
			}
		}
	};
	
	/**
	 * Empties the stored filter and the field, then sends the empty filter to the registered
	 * callback, if there is one.
	 */
	public void ClearText(){
		filterText = "";
		baseSearchEditText.setText("");
		if (searchBarCallBack != null){
			searchBarCallBack.TextChanged(filterText.toLowerCase());
		}
	}
	
	public void ClearFocus(){
		baseSearchEditText.clearFocus();
	}
	
	/**
	 * Only onTextChanged acts. It trims and stores the text, and the callback gets a lowercase
	 * copy while filterText keeps its case.
	 */
	private TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			filterText = s.toString().trim();
			if (searchBarCallBack != null){
				searchBarCallBack.TextChanged(filterText.toLowerCase());
			}
		}
	};
	
	/**
	 * For actionId 6, focus moves from the search field to the tab bar and true is returned, which
	 * consumes the action. Any other id returns false and is left to default handling.
	 */
	protected TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener(){
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Utilities.Debug("onEditorActionListener "+actionId);
			boolean rtnValue = false;
			if (actionId == 6){
				if (baseSearchEditText != null){
					baseSearchEditText.clearFocus();
					baseTabBar.requestFocus();
				}
				rtnValue = true;
			}
			return rtnValue;
		}
	};
	
	public View GetView(){
		return mainView;
	}
	
	/**
	 * Moves focus to the tab bar when the keyboard is reported hidden, as long as the search field
	 * exists.
	 */
	@Override
    public void keyBoardHide() {
		Utilities.Debug("keyBoardHide");
		if (baseSearchEditText!=null){
			baseTabBar.requestFocus();
		}
    }


    @Override
    public void onUpdateExtractingVisibility(EditorInfo ei) {
        // If we can determine that this is not a rich-text editing
        // mode, then our normal IME UI is good to go.
        Utilities.Debug("ei.inputType:"+ei.inputType+":"+ei.imeOptions);
        if ((ei.inputType == 0)
                || (ei.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0) {
          setExtractViewShown(false);
        } else {
            setExtractViewShown(true);
        }
    }
    
    /**
     * The response is handled on the UI thread. If the result is 0, order lines are merged,
     * payments are collected by id, both maps go through SortByKeys, the receipt is printed, and
     * the id is reported back. For any other result, or on a JSON error, nothing is printed and
     * the id is not reported.
     */
    protected NetworkResultCallBack getWaiterPrintCallBack = new NetworkResultCallBack() {
		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					try {
						if (result != null && !result.equals("")) {
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							int errorCode = resultObject
									.getInt("result");

							if (errorCode == 0) {
								int id = resultObject.getInt("id");
								String tableName = resultObject.getString("tableName");
								JSONArray orderListArray = resultObject.getJSONArray("orderList");
								JSONArray paidListArray = resultObject.getJSONArray("paidList");
								String waiters = resultObject.getString("waiters");
								
								Map<String, NewOrderCartItem> orderList = new HashMap<String, NewOrderCartItem>();
								Map<Integer, SplitAmount> paidList = new HashMap<Integer, SplitAmount>();
								
								for (int i=0;i<orderListArray.length();i++){
									JSONObject orderListObject = orderListArray.getJSONObject(i);
									int itemId = orderListObject.getInt("itemId");
									String itemName = orderListObject.getString("name");
									int quantity = orderListObject.getInt("quantity");
									// The price is rounded before the key is built, so two prices
									// that round to the same value merge into one line.
									double price = Utilities.RoundTwoDecimals(orderListObject.getDouble("newPrice"));
									
									// Entries with the same name and the same price merge into
									// one line with summed quantity. The first entry's id is kept.
									String key = itemName+"_"+Utilities.RoundTwoDecimalsInText(price);
									if (orderList.containsKey(key)){
										orderList.get(key).AddQuantity(quantity);
									} else{
										NewOrderCartItem item = new NewOrderCartItem(itemId, itemName, price);
										item.AddQuantity(quantity);
										orderList.put(key, item);
									}
								}

								for (int i=0;i<paidListArray.length();i++){
									JSONObject paidObject = paidListArray.getJSONObject(i);
									SplitAmount splitAmount = new SplitAmount(paidObject.getInt("id"), paidObject.getInt("paymentType"), Utilities.RoundTwoDecimals(paidObject.getDouble("amount")));
									// Keyed by payment id, so a repeated id replaces the earlier
									// entry.
									paidList.put(splitAmount.id, splitAmount);
								}

								orderList = Utilities.SortByKeys(orderList);
								paidList = Utilities.SortByKeys(paidList);
								
								GenerateReceipt(orderList.values(), paidList.values(), waiters, tableName);
								
								// Runs only after GenerateReceipt returns without throwing, so the
								// server is told about an id only once its receipt was built.
								UpdateWaiterPrint(id);
							} else{
								String errorMessage = resultObject
										.getString("errorMessage");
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
	 * Called from RunningThread and posted to the UI thread. Only type 3 polls. The new-order list
	 * is fetched only while newOrder.HashItem() is false, but the waiter print is fetched on every
	 * tick.
	 */
	public void UpdateProcessIn5sec(){
		mainActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if (mainActivity.accType == 3){
					if (!newOrder.HashItem()){
						GetNewOrderList();
					}
					GetWaiterPrint();
				}
			}
		});
	}
	
	/**
	 * Sets up the shared networkConnection in a fixed order: method name, cleared parameters,
	 * credentials, then the post. getWaiterPrintCallBack handles the response.
	 */
	public void GetWaiterPrint(){
		mainActivity.networkConnection.SetMethodName("getWaiterPrint");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.PostResult(getWaiterPrintCallBack);
	}
	
	/**
	 * Builds the header lines first, then the item lines with their running sum, then the payment
	 * lines. The final "Total" line shows what PrintPaidAmount returns: the item sum minus every
	 * payment. For example, items of 10.00 and 5.50 with one cash payment of 15.50 print "Total
	 * $0.00".
	 */
	public void GenerateReceipt(Collection<NewOrderCartItem> orderList, Collection<SplitAmount> paidList, String waiters, String tableName){
		Date date = new Date();
        // SimpleDateFormat without a locale or time zone uses the device defaults for both.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        
        receiptText = "";
        receiptText += Utilities.MergeStringWithSpace("Table No: "+tableName, "", Utilities.RECEIPTMAXLENGTH)+"\n";
        receiptText += Utilities.MergeStringWithSpace("Waiters: "+waiters, "", Utilities.RECEIPTMAXLENGTH)+"\n";
        receiptText += Utilities.MergeStringWithSpace("", dateFormat.format(date)+"   "+timeFormat.format(date), Utilities.RECEIPTMAXLENGTH)+"\n";
        
        receiptText += "_______________________________________________\n";
        // "Item" and "Amount" are padded into 36 characters, and that block goes after "QTY"
        // within the full receipt width.
        String temp = Utilities.MergeStringWithSpace("Item", "Amount", 36);
        receiptText += Utilities.MergeStringWithSpace("QTY", temp, Utilities.RECEIPTMAXLENGTH)+"\n";
        receiptText += "_______________________________________________\n";
        
		double total = 0;
		// An exception while adding items stops the loop and is swallowed, leaving the total
		// partial and unrounded.
		try{
			for (NewOrderCartItem item : orderList){
				receiptText += item.PrintText();
				total += item.GetTotalPrice();
			}
			total = Utilities.RoundTwoDecimals(total);
		} catch(Exception e){
			
		}
		
		receiptText += "_______________________________________________\n";
		total = PrintPaidAmount(paidList, total);
		
		receiptText += Utilities.MergeStringWithSpace("Total", "$"+Utilities.RoundTwoDecimalsInText(total), Utilities.RECEIPTMAXLENGTH)+"\n";
		receiptText += "_______________________________________________\n\n";
		
		// Upper-cases every line, including item names, table name and waiters.
		receiptText = receiptText.toUpperCase();
		
		PrintReceipt();
	}
	
	/**
	 * Does nothing when there is no printer. Otherwise it connects if needed, adds five newlines
	 * to receiptText, and prints the logo, then the text, then the paper cut.
	 */
	public void PrintReceipt(){
		if (mainActivity.printer != null){
			if (!mainActivity.printer.IsOpened()){
				mainActivity.printer.Connect();
			}
			receiptText += "\n\n\n\n\n";
			
			mainActivity.printer.PrintImage(mainActivity.companyLogo);
			mainActivity.printer.PrintText(receiptText);
			mainActivity.printer.FullCutPaper();
		}
	}
	
	/**
	 * Each payment adds a labelled line for types 1 to 7, then a rule line and the running
	 * "Remaining" balance. For example, a total of 20.00 with cash 5.00 then Nets 15.00 prints
	 * Remaining 15.00, then 0.00, and returns 0.00. Any other type gets no labelled line but is
	 * still subtracted. An empty list returns the total unchanged.
	 */
	public double PrintPaidAmount(Collection<SplitAmount> paidList, double total){
		String paidText = "";
		for (SplitAmount splitAmount : paidList){
			if (splitAmount.paymentType == 1){
				paidText = Utilities.MergeStringWithSpace("Cash", "$"+Utilities.RoundTwoDecimalsInText(splitAmount.amount), Utilities.RECEIPTMAXLENGTH);				
				receiptText += paidText+"\n";
			} else if (splitAmount.paymentType == 2){
				paidText = Utilities.MergeStringWithSpace("Nets", "$"+Utilities.RoundTwoDecimalsInText(splitAmount.amount), Utilities.RECEIPTMAXLENGTH);
				receiptText += paidText+"\n";
			} else if (splitAmount.paymentType == 3){
				paidText = Utilities.MergeStringWithSpace("Credit Card", "$"+Utilities.RoundTwoDecimalsInText(splitAmount.amount), Utilities.RECEIPTMAXLENGTH);
				receiptText += paidText+"\n";
			} else if (splitAmount.paymentType == 4){
				paidText = Utilities.MergeStringWithSpace("Credit Card (VISA)", "$"+Utilities.RoundTwoDecimalsInText(splitAmount.amount), Utilities.RECEIPTMAXLENGTH);
				receiptText += paidText+"\n";
			} else if (splitAmount.paymentType == 5){
				paidText = Utilities.MergeStringWithSpace("Credit Card (Master)", "$"+Utilities.RoundTwoDecimalsInText(splitAmount.amount), Utilities.RECEIPTMAXLENGTH);
				receiptText += paidText+"\n";
			} else if (splitAmount.paymentType == 6){
				paidText = Utilities.MergeStringWithSpace("Credit Card (Amex)", "$"+Utilities.RoundTwoDecimalsInText(splitAmount.amount), Utilities.RECEIPTMAXLENGTH);
				receiptText += paidText+"\n";
			} else if (splitAmount.paymentType == 7){
				paidText = Utilities.MergeStringWithSpace("Credit Card (Diner)", "$"+Utilities.RoundTwoDecimalsInText(splitAmount.amount), Utilities.RECEIPTMAXLENGTH);
				receiptText += paidText+"\n";
			}
			total-=splitAmount.amount;
			
			receiptText += "_______________________________________________\n";
			paidText = Utilities.MergeStringWithSpace("Remaining", "$"+Utilities.RoundTwoDecimalsInText(total), Utilities.RECEIPTMAXLENGTH);				
			receiptText += paidText+"\n";
		}
		return total;
	}

    
    /**
     * On result 0, passes the order id and table name to newOrder on the UI thread. Other results
     * and JSON errors change nothing.
     */
    protected NetworkResultCallBack getNewOrderListCallBack = new NetworkResultCallBack() {
		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					try {
						if (result != null && !result.equals("")) {
							JSONObject resultObject = new JSONObject(result);
							Utilities.Debug("result:" + result);
							int errorCode = resultObject
									.getInt("result");

							if (errorCode == 0) {
								int id = resultObject.getInt("id");
								String tableName = resultObject.getString("tableName");
								
								newOrder.SetData(id, tableName);
							} else{
								String errorMessage = resultObject
										.getString("errorMessage");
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
     * Uses the same call order as GetWaiterPrint on the shared networkConnection. The reply goes
     * to getNewOrderListCallBack.
     */
    public void GetNewOrderList(){
		mainActivity.networkConnection.SetMethodName("getNewOrderList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.PostResult(getNewOrderListCallBack);
    }
    
    /**
     * Sends the printed id as a decimal string. The null callback means the reply is not handled
     * here.
     */
    public void UpdateWaiterPrint(int id){
		mainActivity.networkConnection.SetMethodName("updateWaiterPrint");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("id", ""+id);
		mainActivity.networkConnection.PostResult(null);				
    }
    
    /**
     * Each pass posts one update and then sleeps for five seconds. If an interrupt wakes the
     * sleep, the trace is printed and the loop checks stop again.
     */
    public class RunningThread extends Thread{
    	@Override
    	public void run(){
    		while (!stop){
    			UpdateProcessIn5sec();
    			try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
    	}
    }
    
    /**
     * Acts only while the thread is alive. stop is set before the interrupt so the woken loop ends
     * instead of polling again.
     */
    public void KillThread(){
    	if (thread.isAlive()){
    		stop = true;
	    	thread.interrupt();
	    	thread = null;
    	}
    }
}
