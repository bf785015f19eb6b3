/*
 * Shows the kitchen's orders as a sorted ListView of KitchenItem rows and keeps it up to date.
 * GetOrderList posts a request, and the reply is handled on the UI thread: it is parsed into
 * parallel arrays, every old row is destroyed, new rows are created through InsertOrderItem, a
 * beep may play, and UpdateListView rebuilds the adapter. The same reload runs on the
 * UpdateProcessIn5sec tick and whenever a row reports a status change through ButtonPressed, each
 * time reusing the history flag of the last request. Two maps hold the rows: one keyed by a row
 * view's hash code, and one from orderTime plus id to that key.
 */
package com.talsara.mitopubdemo;

import android.media.MediaPlayer;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The KitchenList class contains a list of KitchenItems for display purpose.
 * 
 */
public class KitchenList implements UpdateThreadCallBack, KitchenItemCallBack{
	/** The main activity of the application. */
	private MainActivity mainActivity;
	/** The main layout view. */
	private View mainView;
	/**
	 * Container that SetTopView fills with a caller-supplied header view.
	 */
	private LinearLayout kitchenListTopView;
	private TextView kitchenListItemNameTextView;
	private TextView kitchenListItemCodeTextView;
	private TextView kitchenListTableTextView;
	/** The TextView for sort by remark order. */
	private TextView kitchenListRemarkTextView;
	/** The TextView for sort by quantity order. */
	private TextView kitchenListQuantityTextView;
	/** The TextView for sort by total order. */
	private TextView kitchenListTotalTextView;
	/** The TextView for sort by pack order. */
	private TextView kitchenListPackTextView;
	/** The TextView for sort by status order. */
	private TextView kitchenListStatusTextView;
	/** The LinearLayout for sort by item name button. */
	private LinearLayout kitchenListSortByItemNameButton;
	private LinearLayout kitchenListSortByItemCodeButton;
	private LinearLayout kitchenListSortByTableButton;
	/** The LinearLayout for sort by remark button. */
	private LinearLayout kitchenListSortByRemarkButton;
	/** The LinearLayout for sort by quantity button. */
	private LinearLayout kitchenListSortByQuantityButton;
	/** The LinearLayout for sort by total button. */
	private LinearLayout kitchenListSortByTotalButton;
	/** The LinearLayout for sort by pack button. */
	private LinearLayout kitchenListSortByPackButton;
	/** The LinearLayout for sort by status button. */
	private LinearLayout kitchenListSortByStatusButton;
	/**
	 * Row list; its height also sets each row's icon size through GetItemHeight.
	 */
	private ListView kitchenListItemList;
	/**
	 * Shows the time of the last fully parsed reply, set by SetRefreshTime.
	 */
	private TextView kitchenListRefreshTextView;
	/**
	 * Toggles playSound; the image beside it shows speaker_on or speaker_off.
	 */
	private LinearLayout kitchenListSoundButton;
	private ImageView kitchenListSoundButtonImage;
	
	/**
	 * Plays the beep; when sound is switched off mid-beep, it is paused and rewound.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Time in milliseconds of the last beep; 0 lets the next reply that asks for sound beep at
	 * once.
	 */
	private long soundTimer;
	/**
	 * Remembered from GetOrderList so the periodic and post-update reloads ask for the same list;
	 * UpdateListView also reads it to pick the sort.
	 */
	private boolean history;

	private boolean playSound;
	/**
	 * Rows keyed by the decimal string of their view's hashCode.
	 */
	private Map<String, KitchenItem> kitchenItemList;
	/**
	 * Maps orderTime plus id to the row's key in kitchenItemList, so InsertOrderItem can find an
	 * existing row.
	 */
	private Map<Long, String> kitchenItemListMap;

	/**
	 * The NetworkResultCallBack is called when the order list API is invoked
	 * and the result is returned.
	 */
	protected NetworkResultCallBack getOrderListCallBack = new NetworkResultCallBack() {
		@Override
		public void Callback(final String result) {
			// Rows and dialogs are views, so the reply is processed on the UI thread.
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String alert = "";
					Utilities.Debug("result:" + result);
					if (result == null || result.equals("")){
						alert = "Failed to retrieve order list";
					}else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only result 0 is accepted; otherwise the server's errorMessage is
							// shown and the list is left as it was.
							if (jsonObject == null || jsonObject.getInt("result") != 0){
								alert = jsonObject.getString("errorMessage");
							}else {
								// All arrays are read with the same index, so each must have at
								// least as many entries as orderId; a shorter one throws
								// JSONException and the whole reply is reported as failed.
								JSONArray orderIdList = jsonObject.getJSONArray("orderId"); 
								JSONArray orderItemCodeList = jsonObject.getJSONArray("orderItemCode");
								// The value is not used, but the lookup still throws if the key is
								// missing, which fails the reply.
								jsonObject.getJSONArray("orderItemId");
								JSONArray orderNameList = jsonObject.getJSONArray("orderName");
								JSONArray orderTableNameList = jsonObject.getJSONArray("orderTableName");
								JSONArray orderTimeList = jsonObject.getJSONArray("orderTime");
								// As with orderItemId, only the presence of this key matters.
								jsonObject.getJSONArray("orderPrice");
								JSONArray orderQuantityList = jsonObject.getJSONArray("orderQuantity");
								JSONArray orderStatusList = jsonObject.getJSONArray("orderStatus");
								JSONArray orderStatusTextList = jsonObject.getJSONArray("orderStatusText");
								JSONArray orderTakeAwayList = jsonObject.getJSONArray("orderTakeAway");
								JSONArray orderRemarkList = jsonObject.getJSONArray("orderRemark");
								JSONArray orderItemList = jsonObject.getJSONArray("orderItemList");
								JSONArray orderTotalList = jsonObject.getJSONArray("orderTotal");
								// Taken before ClearContent empties the map, so it sums the
								// waiting rows of the previous reply.
								int prevIdTotal = GetWaitingItemsIdTotal();
								
								// Every old row is destroyed and a new one built, so no
								// KitchenItem survives from one reply to the next.
								ClearContent();
								for (int i = 0;i<orderIdList.length();i++){
									InsertOrderItem(orderIdList.getInt(i), orderNameList.getString(i), orderRemarkList.getString(i), 
											orderQuantityList.getInt(i), orderTakeAwayList.getBoolean(i), orderStatusList.getInt(i), 
											orderStatusTextList.getString(i), orderTimeList.getLong(i),
											orderItemList.getString(i), orderItemCodeList.getString(i), orderTableNameList.getString(i), orderTotalList.getInt(i));
								}
								
								boolean sound = jsonObject.getBoolean("sound");
								// If the waiting ids changed while a beep timer is running, the
								// timer restarts, so the next beep waits another five minutes; ids
								// 3 and 8 waiting give 11, and a new waiting id 5 gives 16, which
								// resets soundTimer to now.
								if (GetWaitingItemsIdTotal() != prevIdTotal && soundTimer > 0) soundTimer = System.currentTimeMillis();
								if (!sound){
									// A reply with sound false resets the timer, so the next reply
									// with sound true beeps at once if playSound is on.
									soundTimer = 0;
								}else {
									// Beep at most once every five minutes
									if (playSound && System.currentTimeMillis() - soundTimer > 300000){
										soundTimer = System.currentTimeMillis();
										mediaPlayer.start();
									}
								}
								// The list is redrawn and the time stamped only after a reply has
								// parsed fully.
								UpdateListView();
								SetRefreshTime(new Date());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							alert = "Failed to retrieve order list";
						}
					}

					if (!alert.equals("")){
						Utilities.PromptAlert(mainActivity, "Error", alert, "OK");
					}
				}
			}); 
		}
	};
	
	/**
	 * The OnClickListener toggling the sound button; it is also passed to
	 * each KitchenItem view.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Item rows share this listener, but only the sound button is handled; clicks on rows
			// do nothing here.
			if (v == kitchenListSoundButton) {
				playSound = !playSound;
				if (playSound){
					// Turning sound on clears the timer, so the next reply that asks for sound
					// beeps at once.
					soundTimer = 0;
				}else if (mediaPlayer.isPlaying()) {
					// pause and rewind so the player can be started again later
					mediaPlayer.pause();
					mediaPlayer.seekTo(0);
				}
				kitchenListSoundButtonImage.setImageResource(playSound?R.drawable.speaker_on:R.drawable.speaker_off);
			}
		}
	};

	public KitchenList(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		this.mainView = mainActivity.getLayoutInflater().inflate(R.layout.kitchenlist, null);
		this.kitchenListTopView = (LinearLayout) this.mainView.findViewById(R.id.kitchenList_TopView);
		this.kitchenListItemNameTextView = Utilities.SetFont(mainActivity, (TextView) this.mainView.findViewById(R.id.kitchenList_ItemNameText), mainActivity.futuraLTMediumTypeFace);
		this.kitchenListItemCodeTextView = Utilities.SetFont(mainActivity, (TextView) this.mainView.findViewById(R.id.kitchenList_ItemCodeText), mainActivity.futuraLTMediumTypeFace);
		this.kitchenListTableTextView = Utilities.SetFont(mainActivity, (TextView) this.mainView.findViewById(R.id.kitchenList_TableText), mainActivity.futuraLTMediumTypeFace);
		this.kitchenListRemarkTextView = Utilities.SetFont(mainActivity, (TextView) this.mainView.findViewById(R.id.kitchenList_RemarkText), mainActivity.futuraLTMediumTypeFace);
		this.kitchenListQuantityTextView = Utilities.SetFont(mainActivity, (TextView) this.mainView.findViewById(R.id.kitchenList_QuantityText), mainActivity.futuraLTMediumTypeFace);
		this.kitchenListTotalTextView = Utilities.SetFont(mainActivity, (TextView) this.mainView.findViewById(R.id.kitchenList_TotalText), mainActivity.futuraLTMediumTypeFace);
		this.kitchenListPackTextView = Utilities.SetFont(mainActivity, (TextView) this.mainView.findViewById(R.id.kitchenList_PackText), mainActivity.futuraLTMediumTypeFace);
		this.kitchenListStatusTextView = Utilities.SetFont(mainActivity, (TextView) this.mainView.findViewById(R.id.kitchenList_StatusText), mainActivity.futuraLTMediumTypeFace);
		this.kitchenListSortByItemNameButton = (LinearLayout) this.mainView.findViewById(R.id.kitchenList_SortByNameButton);
		this.kitchenListSortByItemCodeButton = (LinearLayout) this.mainView.findViewById(R.id.kitchenList_SortByItemCodeButton);
		this.kitchenListSortByTableButton = (LinearLayout) this.mainView.findViewById(R.id.kitchenList_SortByTableButton);
		this.kitchenListSortByRemarkButton = (LinearLayout) this.mainView.findViewById(R.id.kitchenList_SortByRemarkButton);
		this.kitchenListSortByQuantityButton = (LinearLayout) this.mainView.findViewById(R.id.kitchenList_SortByQuantityButton);
		this.kitchenListSortByTotalButton = (LinearLayout) this.mainView.findViewById(R.id.kitchenList_SortByTotalButton);
		this.kitchenListSortByPackButton = (LinearLayout) this.mainView.findViewById(R.id.kitchenList_SortByPackButton);
		this.kitchenListSortByStatusButton = (LinearLayout) this.mainView.findViewById(R.id.kitchenList_SortByStatusButton);
		this.kitchenListItemList = (ListView) this.mainView.findViewById(R.id.kitchenList_ItemList);
		this.kitchenListRefreshTextView = Utilities.SetFont(mainActivity, (TextView) this.mainView.findViewById(R.id.kitchenList_RefreshText), mainActivity.futuraLTMediumTypeFace);
		this.kitchenListSoundButton = (LinearLayout) this.mainView.findViewById(R.id.kitchenList_SoundButton);
		this.kitchenListSoundButtonImage = (ImageView) this.mainView.findViewById(R.id.kitchenList_SoundButtonImage);
		
		this.kitchenListSoundButton.setOnClickListener(onClickListener); 

		this.kitchenListSortByTotalButton.setLayoutParams(Utilities.NOWIDTHPARAMS);
		
		this.kitchenItemList = new HashMap<String, KitchenItem>();
		this.kitchenItemListMap = new HashMap<Long, String>();

		// The beep is created once and reused, and sound starts enabled.
		this.mediaPlayer = MediaPlayer.create(mainActivity, R.raw.beep);
		this.playSound = true;
	}

	public int GetItemHeight(){
		// One fifteenth of the list height, so a 900 pixel list gives 60; before the list is laid
		// out getHeight returns 0, so rows created then get a zero-size pack icon.
		return this.kitchenListItemList.getHeight() / 15;
	}

	public void SetTopView(View v){
		// The view is set to match its parent before it is added to the top container.
		v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		this.kitchenListTopView.addView(v);
	}

	public void GetOrderList(boolean history){
		// Stored first so later reloads and UpdateListView use the same mode.
		this.history = history;
		
		// The shared connection is set up in order: method name, cleared parameters, this
		// request's parameters, and only then the post.
		this.mainActivity.networkConnection.SetMethodName("getOrderList");
		this.mainActivity.networkConnection.ClearParams();
		this.mainActivity.networkConnection.AddParams("userName", this.mainActivity.userName);
		this.mainActivity.networkConnection.AddParams("password", this.mainActivity.password);
		this.mainActivity.networkConnection.AddParams("history", ""+history);
		this.mainActivity.networkConnection.PostResult(getOrderListCallBack);
	}

	public View InsertOrderItem(int id, String itemName, String remark, int quantity, boolean pack, int status, String statusText, long orderTime, String itemList, String itemCode, String table, int total){
		// Key for this order is orderTime plus id; orderTime 1000 and id 7 give 1007.
		long todayTime = orderTime + id;

		KitchenItem orderItem;
		// A repeated key updates the existing row in place instead of adding a second one.
		if (kitchenItemListMap.containsKey(todayTime)){
			String hashCode = kitchenItemListMap.get(todayTime);
			orderItem = kitchenItemList.get(hashCode);
			orderItem.SetData(id, itemName, remark, quantity, pack, status, statusText, orderTime, itemList, itemCode, table, total);
		}else {
			orderItem = new KitchenItem(mainActivity, onClickListener, GetItemHeight());
			orderItem.SetData(id, itemName, remark, quantity, pack, status, statusText, orderTime, itemList, itemCode, table, total);
			orderItem.SetCallBack(this);
			// The row is stored under its view's hashCode as a String, and the key map points to
			// that same String.
			this.kitchenItemList.put(orderItem.GetView().hashCode()+"", orderItem);
			this.kitchenItemListMap.put(todayTime, orderItem.GetView().hashCode()+"");
		}
		return orderItem.GetView();
	}

	public Map<String, String> SortByTitle(){
		// Maps "_" followed by orderTime plus id to each row's key, so 1007 becomes "_1007"; rows
		// with equal sums collapse into one entry.
		Map<String, String> tmpMap = new HashMap<String, String>();
		for (String key:this.kitchenItemList.keySet()){
			KitchenItem orderItem = this.kitchenItemList.get(key);
			String sortKey = (orderItem.GetOrderTime() + orderItem.GetId())+"";
			sortKey = "_" + sortKey;
			tmpMap.put(sortKey, key);
		}
		return Utilities.SortByKeys(tmpMap);
	}

	public void UpdateListView() {
		if (this.kitchenItemList.size() > 0){
			Map<String, String> showMap = SortByTitle();
			if (showMap.size() > 0){
				KitchenItem[] kitchenItemList = new KitchenItem[showMap.size()];
				String[] sortTitle = new String[showMap.size()];
				int i = 0;
				// History mode orders rows with Utilities.SortDisorderByKeys, and other modes use
				// Utilities.SortByKeys; the result decides the order shown.
				if (history){
					showMap = Utilities.SortDisorderByKeys(showMap);
				}else {
					showMap = Utilities.SortByKeys(showMap);
				}
				for (Map.Entry<String, String> entry:showMap.entrySet()){
					String key = entry.getValue();
					kitchenItemList[i] = this.kitchenItemList.get(key);
					// Item names go into a second array in the same order and are passed to
					// KitchenCustomList with the rows.
					sortTitle[i] = kitchenItemList[i].GetItemName();
					i++;
				}
				// Setting a new adapter resets the scroll position, so the list state is saved
				// before and restored after to keep the user's place.
				Parcelable state = this.kitchenListItemList.onSaveInstanceState();
				KitchenCustomList adapter= new KitchenCustomList(this.mainActivity, kitchenItemList, sortTitle);
				this.kitchenListItemList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				this.kitchenListItemList.onRestoreInstanceState(state);
			}else {
				this.kitchenListItemList.setAdapter(null);
			}
		}else {
			// With no rows the adapter is cleared, so the previous rows disappear.
			this.kitchenListItemList.setAdapter(null);
		}
	}

	/**
	 * Sums the ids of status-1 rows; ids 4 and 9 give 13.
	 */
	public int GetWaitingItemsIdTotal(){
		int idTotal = 0;
		for (KitchenItem orderItem : this.kitchenItemList.values()){
			if (orderItem.GetStatus() == 1) idTotal += orderItem.GetId();
		}
		return idTotal;
	}
	
	public void ClearContent(){
		for (KitchenItem orderItem : this.kitchenItemList.values()){
			// Each row drops its view references before both maps are emptied.
			orderItem.Destroy();
		}
		this.kitchenItemList.clear();
		this.kitchenItemListMap.clear();
	}
	
	public void Clear(){
		// Unlike ClearContent, this also resets the beep timer and empties the ListView.
		this.soundTimer = 0;
		ClearContent();
		this.kitchenListItemList.setAdapter(null);
	}

	/** 
	 * Get the main layout view.
	 * 
	 * @return the main layout view.
	 */
	public View GetView() {
		return this.mainView;
	}
	
	/**
	 * Nothing happens on this tick; only UpdateProcessIn5sec reloads.
	 */
	@Override
	public void UpdateProcess() {
	}

	/**
	 * Periodic reload with the history flag of the last request.
	 */
	@Override
	public void UpdateProcessIn5sec() {
		GetOrderList(this.history);
	}

	/**
	 * Called by a row after its status update succeeds, so the list reloads to show the new state.
	 */
	@Override
	public void ButtonPressed() {
		GetOrderList(this.history);
	}
	
	public void SetRefreshTime(Date date){
		Utilities.Debug("Date "+date);
		// The default form follows the "dd MMM, hh:mma" pattern; if day and month match today's,
		// it becomes "Today, " plus the "hh:mma" time.
		String refreshTime = Utilities.FormatDate(date, "dd MMM, hh:mma");
		if (Utilities.FormatDate(date, "dd MMM").equals(Utilities.FormatDate(new Date(), "dd MMM"))) refreshTime = "Today, " + Utilities.FormatDate(date, "hh:mma");
		this.kitchenListRefreshTextView.setText("Updated at "+refreshTime);
	}


}
