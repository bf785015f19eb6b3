/*
 * Drives the collection screen: a header row, a ListView of CollectionItem rows, a refresh-time
 * label and a sound toggle. GetOrderList posts getOrderList through the activity's shared
 * networkConnection. The reply is handled on the UI thread: it destroys the old rows, builds one
 * CollectionItem per returned order, may play the beep, attaches a freshly sorted adapter and
 * stamps the refresh time. Rows are reached through two maps, one from order key to view hash
 * string and one from that string to the item. Polling through UpdateProcessIn5sec and successful
 * status changes reported through ButtonPressed both refetch with the history flag of the last
 * request.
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

public class CollectionList implements UpdateThreadCallBack, KitchenItemCallBack {
	private MainActivity mainActivity;
	
	private View mainView;
	
	private LinearLayout collectionListTopView;
	
	private TextView collectionListItemNameTextView;
	
	private TextView collectionListItemCodeTextView;
	
	private TextView collectionListTableTextView;
	
	private TextView collectionListRemarkTextView;
	
	private TextView collectionListQuantityTextView;
	
	private TextView collectionListPackTextView;
	
	private TextView collectionListStatusTextView;
	
	private LinearLayout collectionListSortByItemNameButton;
	
	private LinearLayout collectionListSortByItemCodeButton;
	
	private LinearLayout collectionListSortByTableButton;
	
	private LinearLayout collectionListSortByRemarkButton;
	
	private LinearLayout collectionListSortByQuantityButton;
	
	private LinearLayout collectionListSortByPackButton;
	
	private LinearLayout collectionListSortByStatusButton;
	
	private ListView collectionListItemList;
	
	private TextView collectionListRefreshTextView;
	
	private LinearLayout collectionListSoundButton;
	
	private ImageView collectionListSoundButtonImage;
	
	/**
	 * Rows are keyed by the string form of their view's hashCode, and UpdateListView resolves
	 * sorted entries back to items through this map.
	 */
	private Map<String, CollectionItem> collectionItemList;
	
	/**
	 * Maps orderTime + id to the hashCode string used in collectionItemList, so that an order seen
	 * again can find its existing row.
	 */
	private Map<Long, String> collectionItemListMap;
	
	private MediaPlayer mediaPlayer;
	
	/**
	 * Time of the last beep in milliseconds. A value of 0 means the next sound request may play at
	 * once.
	 */
	private long soundTimer;
	
	/**
	 * Mode of the last request, reused by every refetch and by UpdateListView to choose the
	 * ordering helper.
	 */
	private boolean history;
	
	private boolean playSound;
	
	public CollectionList(MainActivity mainActivity) {
		this.mainActivity = mainActivity;

		mainView = this.mainActivity.getLayoutInflater().inflate(
				R.layout.collectionlist, null);
		
		collectionListTopView = (LinearLayout) mainView
				.findViewById(R.id.collectionList_TopView);
		
		collectionListItemNameTextView = (TextView) mainView
				.findViewById(R.id.collectionList_ItemNameText);
		collectionListItemNameTextView = Utilities.SetFont(mainActivity, collectionListItemNameTextView, mainActivity.futuraLTMediumTypeFace);
		
		collectionListItemCodeTextView = (TextView) mainView
				.findViewById(R.id.collectionList_ItemCodeText);
		collectionListItemCodeTextView = Utilities.SetFont(mainActivity, collectionListItemCodeTextView, mainActivity.futuraLTMediumTypeFace);
		
		collectionListTableTextView = (TextView) mainView
				.findViewById(R.id.collectionList_TableText);
		collectionListTableTextView = Utilities.SetFont(mainActivity, collectionListTableTextView, mainActivity.futuraLTMediumTypeFace);
		
		collectionListRemarkTextView = (TextView) mainView
				.findViewById(R.id.collectionList_RemarkText);
		collectionListRemarkTextView = Utilities.SetFont(mainActivity, collectionListRemarkTextView, mainActivity.futuraLTMediumTypeFace);
		
		collectionListQuantityTextView = (TextView) mainView
				.findViewById(R.id.collectionList_QuantityText);
		collectionListQuantityTextView = Utilities.SetFont(mainActivity, collectionListQuantityTextView, mainActivity.futuraLTMediumTypeFace);
		
		collectionListPackTextView = (TextView) mainView
				.findViewById(R.id.collectionList_PackText);
		collectionListPackTextView = Utilities.SetFont(mainActivity, collectionListPackTextView, mainActivity.futuraLTMediumTypeFace);
		
		collectionListStatusTextView = (TextView) mainView
				.findViewById(R.id.collectionList_StatusText);
		collectionListStatusTextView = Utilities.SetFont(mainActivity, collectionListStatusTextView, mainActivity.futuraLTMediumTypeFace);
		
		collectionListSortByItemNameButton = (LinearLayout)mainView.findViewById(R.id.collectionList_SortByNameButton);
		
		collectionListSortByItemCodeButton = (LinearLayout)mainView.findViewById(R.id.collectionList_SortByItemCodeButton);
		
		collectionListSortByTableButton = (LinearLayout)mainView.findViewById(R.id.collectionList_SortByTableButton);
		
		collectionListSortByRemarkButton = (LinearLayout)mainView.findViewById(R.id.collectionList_SortByRemarkButton);
		
		collectionListSortByQuantityButton = (LinearLayout)mainView.findViewById(R.id.collectionList_SortByQuantityButton);
		
		collectionListSortByPackButton = (LinearLayout)mainView.findViewById(R.id.collectionList_SortByPackButton);
		
		collectionListSortByStatusButton = (LinearLayout)mainView.findViewById(R.id.collectionList_SortByStatusButton);
		
		collectionListItemList = (ListView) mainView
				.findViewById(R.id.collectionList_ItemList);
		
		collectionListRefreshTextView = (TextView) mainView
				.findViewById(R.id.collectionList_RefreshText);
		collectionListRefreshTextView = Utilities.SetFont(mainActivity, collectionListRefreshTextView, mainActivity.futuraLTMediumTypeFace);
		
		collectionListSoundButton = (LinearLayout) mainView
				.findViewById(R.id.collectionList_SoundButton);
		
		collectionListSoundButtonImage = (ImageView) mainView
				.findViewById(R.id.collectionList_SoundButtonImage);
		
		
		
		// onClickListener is a field initializer, so it already exists when the constructor body
		// runs.
		collectionListSoundButton.setOnClickListener(onClickListener);
		
		collectionItemList = new HashMap<String, CollectionItem>();
		
		collectionItemListMap = new HashMap<Long, String>();
		
		mediaPlayer = mediaPlayer.create(mainActivity, R.raw.beep);
		
		playSound = true;
	}
	
	/**
	 * Row height is a fifteenth of the list's current height; for example, 900 px gives 60 px.
	 * Before the ListView is laid out, getHeight() returns 0, so rows built then get a pack image
	 * of size 0.
	 */
	public int GetItemHeight() {
		return collectionListItemList.getHeight() / 15;
	}
	
	public void SetTopView(View view) {
		view.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		
		collectionListTopView.addView(view);
	}
	
	/**
	 * The parameters are cleared before new ones are added because networkConnection is shared
	 * with other callers, such as CollectionItem.UpdateOrderStatus. The reply goes to
	 * getOrderListCallBack.
	 */
	public void GetOrderList(boolean history) {
		this.history = history;
		
		mainActivity.networkConnection.SetMethodName("getOrderList");
		
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("history", history + "");
		
		mainActivity.networkConnection.PostResult(getOrderListCallBack);
	}
	
	protected NetworkResultCallBack getOrderListCallBack = new NetworkResultCallBack() {
		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					String errorMessage = "";
					
					Utilities.Debug("result:" + result);
					
					if (result != null && !result.equals("")) {
						try {
							JSONObject object = new JSONObject(result);
							
							// All arrays are read by the same index up to the length of
							// orderIdArray. Each must be at least that long, or getInt/getString
							// throws and the generic failure message is shown.
							if (object != null && object.getInt("result") == 0) {
								JSONArray orderIdArray = object.getJSONArray("orderId");
								// The values of orderItemId and orderPrice are discarded, but
								// getJSONArray still throws if either key is missing.
								object.getJSONArray("orderItemId");
								JSONArray orderNameArray = object.getJSONArray("orderName");
								JSONArray orderTableNameArray = object.getJSONArray("orderTableName");
								JSONArray orderTimeArray = object.getJSONArray("orderTime");
								object.getJSONArray("orderPrice");
								JSONArray orderQuantityArray = object.getJSONArray("orderQuantity");
								JSONArray orderStatusArray = object.getJSONArray("orderStatus");
								JSONArray orderStatusTextArray = object.getJSONArray("orderStatusText");
								JSONArray orderTakeAwayArray = object.getJSONArray("orderTakeAway");
								JSONArray orderRemarkArray = object.getJSONArray("orderRemark");
								JSONArray orderItemListArray = object.getJSONArray("orderItemList");
								JSONArray orderItemCodeArray = object.getJSONArray("orderItemCode");
								
								// Destroys and forgets all current rows first, so each
								// InsertOrderItem call below builds a fresh CollectionItem.
								ClearContent();
								
								for(int i = 0; i < orderIdArray.length(); i++)
									InsertOrderItem(orderIdArray.getInt(i), orderTableNameArray.getString(i), orderNameArray.getString(i), orderRemarkArray.getString(i), orderQuantityArray.getInt(i), orderTakeAwayArray.getBoolean(i), orderStatusArray.getInt(i), orderStatusTextArray.getString(i), orderTimeArray.getLong(i), orderItemListArray.getString(i), orderItemCodeArray.getString(i));
								
								// play the alert at most once a minute while the server asks for sound
								boolean sound = object.getBoolean("sound");
								Utilities.Debug("sound " + sound);
								// A response without sound resets the timer, so the next response
								// that asks for sound beeps at once. Otherwise the beep plays only
								// when more than 60000 ms have passed since the last one. For
								// example, after a beep at time T, requests at T+5 s and T+50 s
								// stay silent, and the first request after T+60 s plays again.
								if(sound == false)
									soundTimer = 0;
								else if(playSound && System.currentTimeMillis() - soundTimer > 60000){
									soundTimer = System.currentTimeMillis();
									mediaPlayer.start();
								}
								
								UpdateListView();
								
								// The refresh label uses the device's current time, not a time
								// taken from the response.
								SetRefreshTime(new Date());
							}
							else
								errorMessage = object.getString("errorMessage");
						} catch (JSONException e) {
							e.printStackTrace();
							errorMessage = "Failed to retrieve order list";
						}
					}
					else
						errorMessage = "Failed to retrieve order list";
					
					if (!errorMessage.equals(""))
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
				}
			});
		}
	};
	
	/**
	 * Looks up a row by orderTime + id; for example, orderTime 1000 and id 5 give key 1005. An
	 * existing row is refilled. Otherwise a new row is created, wired to this list for
	 * ButtonPressed and registered in both maps. Two orders with the same sum, such as orderTime
	 * 1001 and id 4, resolve to the same row, and the later SetData overwrites the earlier one.
	 */
	public View InsertOrderItem(int id, String tableName, String itemName, String remark, int quantity, boolean pack, int status, String statusText, long orderTime, String itemList, String itemCode) {
		CollectionItem orderItem = null;
		
		long key = orderTime + id;
		
		if(collectionItemListMap.containsKey(key)){
			String keyStr = collectionItemListMap.get(key);
			orderItem = collectionItemList.get(keyStr);
			
			orderItem.SetData(id, tableName, itemName, remark, quantity, pack, status, statusText, orderTime, itemList, itemCode);
		}
		else{
			orderItem = new CollectionItem(mainActivity, onClickListener, GetItemHeight());
			
			orderItem.SetData(id, tableName, itemName, remark, quantity, pack, status, statusText, orderTime, itemList, itemCode);
			
			orderItem.SetCallBack(this);
			
			// Both maps store the same hashCode string, which links the order key to the item.
			collectionItemList.put("" + orderItem.GetView().hashCode(), orderItem);
			collectionItemListMap.put(key, "" + orderItem.GetView().hashCode());
		}
		
		return orderItem.GetView();
	}
	
	/**
	 * Builds a map from "_" plus orderTime + id (for example "_1005") to each row's key and passes
	 * it to Utilities.SortByKeys. Because keys are unique per sum, rows that share a sum collapse
	 * into one entry.
	 */
	public Map<String, String> SortByTitle(){
		Map<String, String> allTitle = new HashMap<String, String>();

		for (String key : collectionItemList.keySet()) {
			CollectionItem item = collectionItemList.get(key);

			String name = "_" + (item.GetOrderTime() + item.GetId());

			allTitle.put(name, key);
		}

		return Utilities.SortByKeys(allTitle);
	}
	
	public void UpdateListView(){
		if(collectionItemList.size() > 0){
			Map<String, String> allTitle = SortByTitle();

			if(allTitle.size() > 0){
				String[] itemNames = new String[allTitle.size()];
				CollectionItem[] items = new CollectionItem[allTitle.size()];

				int i = 0;

				// History mode reorders with SortDisorderByKeys, and the live list uses SortByKeys
				// again. The array indices then follow that iteration order.
				if (history) {
					allTitle = Utilities.SortDisorderByKeys(allTitle);
				} else {
					allTitle = Utilities.SortByKeys(allTitle);
				}

				for (Map.Entry<String, String> entry : allTitle.entrySet()) {
					items[i] = collectionItemList.get(entry.getValue());
					itemNames[i] = items[i].GetItemName();
					i++;
				}
				
				// The scroll state is saved before setAdapter and restored after it, so replacing
				// the adapter on each refresh does not send the list back to the top.
				Parcelable state = collectionListItemList.onSaveInstanceState();
				
				CollectionCustomList collectionCustomList = new CollectionCustomList(mainActivity, items, itemNames);
				collectionListItemList.setAdapter(collectionCustomList);
				collectionCustomList.notifyDataSetChanged();
				
				collectionListItemList.onRestoreInstanceState(state);
			}
			else
				collectionListItemList.setAdapter(null);
		}
		else
			collectionListItemList.setAdapter(null);
	}
	
	/**
	 * Destroy nulls each row's views before the maps forget the rows. The ListView keeps its
	 * current adapter until UpdateListView or Clear replaces it.
	 */
	public void ClearContent(){
		for (CollectionItem item : collectionItemList.values())
			item.Destroy();
		
		collectionItemList.clear();
		collectionItemListMap.clear();
	}
	
	public void Clear() {
		ClearContent();
		
		collectionListItemList.setAdapter(null);
	}
	
	public View GetView() {
		return mainView;
	}

	/**
	 * Shows the full "dd MMM, hh:mma" form unless the date's day and month match today's. In that
	 * case only the time follows "Today, ".
	 */
	public void SetRefreshTime(Date date) {
		Utilities.Debug("Date " + date);
		String dateStr = Utilities.FormatDate(date, "dd MMM, hh:mma");

		if (Utilities.FormatDate(date, "dd MMM").equals(
				Utilities.FormatDate(new Date(), "dd MMM")))
			dateStr = "Today, " + Utilities.FormatDate(date, "hh:mma");

		collectionListRefreshTextView.setText("Updated at " + dateStr);
	}
	
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Turning sound on resets the timer to zero, so the next response that asks for sound
			// beeps at once. The speaker icon always follows playSound.
			if (v == collectionListSoundButton) {
				playSound = !playSound;
				if (playSound)
					soundTimer = 0;
				else if (mediaPlayer.isPlaying()) {
					// pause and rewind so the player can be started again later
					mediaPlayer.pause();
					mediaPlayer.seekTo(0);
				}
				collectionListSoundButtonImage
						.setImageResource(playSound ? R.drawable.speaker_on
								: R.drawable.speaker_off);
			}
		}
	};

	/**
	 * Does nothing; refreshes come from UpdateProcessIn5sec and ButtonPressed.
	 */
	@Override
	public void UpdateProcess() {
	}

	@Override
	public void UpdateProcessIn5sec() {
		GetOrderList(history);
	}
	
	/**
	 * Called by a CollectionItem after its status update succeeds, so the list reloads and shows
	 * the new status.
	 */
	@Override
	public void ButtonPressed(){
		GetOrderList(history);
	}
}
