/*
 * Keeps two item caches keyed by item id: itemList2 holds every item from the server's item list,
 * and itemList holds only those whose status was 1 or 4. Each cache has its own listener list,
 * notified on inserts, removals, availability changes, refresh time and view updates.
 * GetItemListResult parses the getItemList response, feeds each row to InsertItem and then removes
 * cached ids that the response no longer contains. The availability requests adjust entries that
 * are already cached. UpdateThread triggers a reload through UpdateItemList every minute until
 * KillThread sets stop or StartUpdate replaces the thread.
 */
package com.talsara.mitopubdemo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemManager {
	/**
	 * Listeners for itemList; InsertItem for status 1 or 4, RemoveItem and status-1 availability
	 * changes reach them.
	 */
	private ArrayList<ItemListCallBack> itemListCallBack;
	/**
	 * Listeners for itemList2; every InsertItem and RemoveItem2 call and every availability change
	 * for a cached id reaches them.
	 */
	private ArrayList<ItemListCallBack> itemList2CallBack;
	/**
	 * Items whose status was 1 or 4 when inserted; an availability update with a status other than
	 * 1 removes the entry.
	 */
	private Map<Integer, ItemData> itemList;
	/**
	 * Every item from the last list, whatever its status; GetItemName reads names from here.
	 */
	private Map<Integer, ItemData> itemList2;
	
	/**
	 * volatile so the running UpdateThread sees when StartUpdate or KillThread replaces this
	 * reference; its loop exits once the field no longer points at that thread.
	 */
	private volatile UpdateThread thread;
	private MainActivity mainActivity;
	/**
	 * Read by the UpdateThread loop; StartUpdate clears it and KillThread sets it.
	 */
	private boolean stop;
	
	public ItemManager (MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		itemListCallBack = new ArrayList<ItemListCallBack>();
		itemList2CallBack = new ArrayList<ItemListCallBack>();
		itemList = new HashMap<Integer, ItemData>();
		itemList2 = new HashMap<Integer, ItemData>();
	}
	
	/**
	 * Each call creates and starts a new UpdateThread. It runs until KillThread sets stop or a
	 * later call replaces it.
	 */
	public void StartUpdate() {
		stop = false;
		thread = new UpdateThread();
		thread.start();
	}
	
	/**
	 * Returns the live map itself, so changes made through it reach no listener.
	 */
	public Map<Integer, ItemData> ItemList() {
		return itemList;
	}
	
	public Map<Integer, ItemData> ItemList2() {
		return itemList2;
	}
	
	/**
	 * Builds a new map from itemList only, keeping items whose price list has an entry for
	 * categoryId. For example, an item priced for categories 2 and 5 is returned for 2 or 5 but
	 * not for 3.
	 */
	public Map<Integer, ItemData> ItemListByCategory(int categoryId) {
		Map<Integer, ItemData> itemList3 = new HashMap<Integer, ItemData>();
		
		for (ItemData data : itemList.values()) {
			if (data.itemPriceDataList.containsKey(categoryId)) {
				itemList3.put(data.itemId, data);
			}
		}
		
		return itemList3;
	}
	
	/**
	 * Appends without checking, so a listener added twice gets every event twice.
	 */
	public void SetCallBack(ItemListCallBack itemListCallBack) {
		this.itemListCallBack.add(itemListCallBack);
	}
	
	public void SetCallBackForAllItem(ItemListCallBack itemList2CallBack) {
		this.itemList2CallBack.add(itemList2CallBack);
	}
	
	/**
	 * Tries both lists, so one call detaches a listener added by either method; ArrayList.remove
	 * drops only the first matching entry.
	 */
	public void RemoveCallBack(ItemListCallBack itemListCallBack) {
		this.itemListCallBack.remove(itemListCallBack);
		this.itemList2CallBack.remove(itemListCallBack);
	}
	
	public void RemoveAllCallBack() {
		itemListCallBack.clear();
		itemList2CallBack.clear();
	}
	
	/**
	 * In itemList, status 1 stores the new availability and notifies listeners, while any other
	 * status removes the item and, when checkMessage is set, shows an alert. In itemList2 the
	 * availability is stored whatever the status, so the item stays in the full list.
	 */
	public void UpdateItemAvailability(int itemId, int availability, int status, boolean checkMessage) {
		if (itemList.containsKey(itemId)) {
			if (status == 1) {
				itemList.get(itemId).availability = availability;
				
				for(int i=0; i<itemListCallBack.size(); i++) {
					itemListCallBack.get(i).UpdateItemAvailability(itemId, availability);
				}
			}
			else {
				// RemoveItem also tells every itemList listener to drop the id.
				RemoveItem(itemId);
				
				if (checkMessage) {
					Utilities.PromptAlert(mainActivity, "Error", "Item is Not Available", "OK");
				}
			}
		}
		
		if (itemList2.containsKey(itemId)) {
			itemList2.get(itemId).availability = availability;
			
			for(int i=0; i<itemList2CallBack.size(); i++) {
				itemList2CallBack.get(i).UpdateItemAvailability(itemId, availability);
			}
		}
	}
	
	/**
	 * Reads itemList2 so items filtered out of itemList still resolve; an unknown id gives an
	 * empty string.
	 */
	public String GetItemName(int itemId) {
		if (itemList2.containsKey(itemId)) {
			return itemList2.get(itemId).itemName;
		}
		
		return "";
	}
	
	/**
	 * Upserts one item. A cached ItemData is refilled in place with Set instead of being replaced,
	 * so objects already held elsewhere see the new values. Each call notifies itemList2
	 * listeners. Only status 1 or 4 also writes itemList and notifies its listeners; any other
	 * status leaves an existing itemList entry as it was.
	 */
	public void InsertItem(String itemName, 
						   int itemId, 
						   String barcodeId, 
						   String category,
						   double basePrice,
						   double price,
						   int availability,
						   String image,
						   int discount,
						   double discountAmount,
						   int status,
						   String description,
						   int branch,
						   String itemCode,
						   int inform,
						   boolean forceCount,
						   int categoryId,
						   int child,
						   double childValue,
						   Map<Integer, ItemPriceData> itemPriceDataList,
						   boolean bundle,
						   boolean forReport) {
		ItemData itemData;
		
		if(itemList2.containsKey(itemId)) {
			itemData = itemList2.get(itemId);
			itemData.Set(itemName, 
					 	 itemId,
					 	 barcodeId,
					 	 category,
					 	 basePrice,
					 	 price, 
					 	 availability, 
					 	 image,
					 	 discount,
					 	 discountAmount,
					 	 status,
					 	 description,
					 	 branch,
					 	 itemCode,
					 	 inform,
					 	 forceCount,
					 	 categoryId,
					 	 child,
					 	 childValue,
					 	 itemPriceDataList,
					 	 bundle,
					 	 forReport);
		}
		else {
			itemData = new ItemData();
			itemData.Set(itemName, 
				 	 	 itemId,
				 	 	 barcodeId,
				 	 	 category,
				 	 	 basePrice,
				 	 	 price, 
				 	 	 availability, 
				 	 	 image, 
				 	 	 discount,
				 	 	 discountAmount,
				 	 	 status,
				 	 	 description,
				 	 	 branch,
				 	 	 itemCode,
				 	 	 inform,
				 	 	 forceCount,
				 	 	 categoryId,
				 	 	 child,
				 	 	 childValue,
				 	 	 itemPriceDataList,
				 	 	 bundle,
				 	 	 forReport);
			
			itemList2.put(itemId, itemData);
		}
		
		int i;
		for (i = 0; i < itemList2CallBack.size(); i++) {
			itemList2CallBack.get(i).InsertItem(itemData);
		}

		// itemList gets its own ItemData object, separate from the one in itemList2, filled from
		// the same arguments, including the same itemPriceDataList map.
		if ((status == 1) || (status == 4)) {
			if(itemList.containsKey(itemId)) {
				ItemData data = itemList.get(itemId);
				data.Set(itemName, 
						 itemId,
						 barcodeId,
						 category,
						 basePrice,
						 price, 
						 availability, 
						 image,
						 discount,
						 discountAmount,
						 status,
						 description,
						 branch,
						 itemCode,
						 inform,
						 forceCount,
						 categoryId,
						 child,
						 childValue,
						 itemPriceDataList,
						 bundle,
						 forReport);
			}
			else {
				ItemData data = new ItemData();
				data.Set(itemName, 
					 	 itemId,
					 	 barcodeId,
					 	 category,
					 	 basePrice,
					 	 price, 
					 	 availability, 
					 	 image, 
					 	 discount,
					 	 discountAmount,
					 	 status,
					 	 description,
					 	 branch,
					 	 itemCode,
					 	 inform,
					 	 forceCount,
					 	 categoryId,
					 	 child,
					 	 childValue,
					 	 itemPriceDataList,
					 	 bundle,
					 	 forReport);
				
				itemList.put(itemId, data);
			}
			
			for (i = 0; i < itemListCallBack.size(); i++) {
				itemListCallBack.get(i).InsertItem(itemData);
			}
		}
	}
	
	/**
	 * Stores the time in milliseconds on mainActivity before notifying both listener lists.
	 */
	public void SetRefreshTime(Date date) {
		mainActivity.refreshDate = date.getTime();
		
		for (int i = 0; i < itemListCallBack.size(); i++) {
			itemListCallBack.get(i).SetRefreshTime(date);
		}
		
		for (int i = 0; i < itemList2CallBack.size(); i++) {
			itemList2CallBack.get(i).SetRefreshTime(date);
		}
	}
	
	/**
	 * Listeners are told to remove the id even when itemList did not contain it.
	 */
	public void RemoveItem(int id) {
		if(itemList.containsKey(id)) {
			itemList.remove(id);
		}
		
		for (int i = 0; i < itemListCallBack.size(); i++) {
			itemListCallBack.get(i).RemoveItem(id);
		}
	}
	
	public void RemoveItem2(int id) {
		if(itemList2.containsKey(id)) {
			itemList2.remove(id);
		}
		
		for (int i = 0; i < itemList2CallBack.size(); i++) {
			itemList2CallBack.get(i).RemoveItem(id);
		}
	}
	
	/**
	 * Looks only in itemList, so an item cached only in itemList2 gives null.
	 */
	public ItemData GetItemData(int id) {
		if(itemList.containsKey(id)) {
			return itemList.get(id);
		}
		
		return null;
	}
	
	/**
	 * Linear scan of itemList that returns the first item with an equal barcode, or null when none
	 * matches.
	 */
	public ItemData GetItemDataByBarcodeId(String barcodeId) {
		for (ItemData data: itemList.values()) {
			if (data.barcodeId.equals(barcodeId)) {
				return data;
			}
		}
		
		return null;
	}
	
	public void UpdateListView() {
		for (int i = 0; i < itemListCallBack.size(); i++) {
			itemListCallBack.get(i).UpdateView();
		}
		
		for (int i = 0; i < itemList2CallBack.size(); i++) {
			itemList2CallBack.get(i).UpdateView();
		}
	}
	
	/**
	 * Synchronous request for a single item; an itemId of zero or less sends nothing. An empty or
	 * null response is ignored without an alert.
	 */
	public void UpdateItemAvailability(int itemId) {
		if (itemId > 0) {
			mainActivity.networkConnection.SetMethodName("getItemAvailability");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("itemId", "" + itemId);
			String strResult = mainActivity.networkConnection.PostResult();
			if (strResult != null) {
				try {
					if (!strResult.equals("")) {
						JSONObject jObject = new JSONObject(strResult);
						// The numeric result is used as an ordinal of NetworkConnection.RESULT, so
						// the server's numbering must follow that enum's declaration order.
						NetworkConnection.RESULT result = NetworkConnection.RESULT.values()[jObject.getInt("result")];
						
						if (result == NetworkConnection.RESULT.OK) {
							int availability = jObject.getInt("availability");
							int status = jObject.getInt("status");
							
							// checkMessage is true here, so a status other than 1 shows an alert
							// after the removal.
							UpdateItemAvailability(itemId, availability, status, true);
						}
						else if (result == NetworkConnection.RESULT.ITEM_IS_NOT_AVAILABLE) {
							// Removes the item from itemList only, without an alert, and redraws
							// both lists.
							RemoveItem(itemId);
							UpdateListView();
						}
						else {
							Utilities.Debug("Error:" + jObject.getString("errorMessage"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Fetches availability for every item in one call and applies each row with checkMessage
	 * false, so removals are silent. All failures share one alert, shown at the end.
	 */
	public void UpdateAllItemsAvailability() {
		String strResult = "";
		String errorMessage = "";
		
		mainActivity.networkConnection.SetMethodName("getAllItemsAvailability");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		strResult = mainActivity.networkConnection.PostResult();
		try {
			if (strResult != null) {
				if (!strResult.equals("")) {
					JSONObject jObject = new JSONObject(strResult);
					int result = jObject.getInt("result");
					if (result == 0) {
						JSONArray idArray = jObject.getJSONArray("id");
						JSONArray availabilityArray = jObject.getJSONArray("availability");
						JSONArray statusArray = jObject.getJSONArray("status");
						
						// The three arrays are read by the same index, so a shorter availability
						// or status array throws JSONException partway through, after the earlier
						// rows were already applied.
						for(int i=0; i<idArray.length(); i++) {
							int itemId = idArray.getInt(i);
							int availability = availabilityArray.getInt(i);
							int status = statusArray.getInt(i);
							
							UpdateItemAvailability(itemId, availability, status, false);
						}
					}
					else {
						errorMessage = jObject.getString("errorMessage");
					}
				}
				else {
					errorMessage = "Failed to Update Item List";
				}
			}
			else {
				errorMessage = "Failed to Update Item List";
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			errorMessage = "Failed to Update Item List";
		}
		
		if (!errorMessage.equals("")) {
			Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
		}
	}

	/**
	 * Same request as GetItemList, but PostResult blocks on the calling thread and the response is
	 * parsed there.
	 */
	public void ForceGetItemList() {
		mainActivity.networkConnection.SetMethodName("getItemList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("category", "0");
		
		String strResult = mainActivity.networkConnection.PostResult();
		GetItemListResult(strResult);
	}

	/**
	 * Returns without a result; the response reaches GetItemListResult through
	 * getItemListCallBack.
	 */
	public void GetItemList() {
		mainActivity.networkConnection.SetMethodName("getItemList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("category", "0");
		
		mainActivity.networkConnection.PostResult(getItemListCallBack);
	}
	
	/**
	 * Posts parsing with runOnUiThread, so the map changes and listener calls run on the UI thread
	 * whatever thread delivers the response.
	 */
	protected NetworkResultCallBack getItemListCallBack = new NetworkResultCallBack() {
		@Override
		public void Callback(final String strResult) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					GetItemListResult(strResult);
				}
			});
		}
	};
	
	/**
	 * Rebuilds both caches from a response of parallel arrays indexed by item. A result other than
	 * 0, an empty or null response, or a parse error shows one alert.
	 */
	public void GetItemListResult(String strResult) {
		String errorMessage = "";
		
		try {
			if (strResult != null) {
				if (!strResult.equals("")) {
					JSONObject jObject = new JSONObject(strResult);
					int result = jObject.getInt("result");
					
					if (result == 0) {
						JSONArray idArray = jObject.getJSONArray("id");
						JSONArray barcodeIdArray = jObject.getJSONArray("barcode_id");
						JSONArray nameArray = jObject.getJSONArray("name");
						JSONArray basePriceArray = jObject.getJSONArray("basePrice");
						JSONArray priceArray = jObject.getJSONArray("price");
						JSONArray categoryArray = jObject.getJSONArray("category");
						JSONArray availabilityArray = jObject.getJSONArray("availability");
						JSONArray imageArray = jObject.getJSONArray("image");
						JSONArray discountArray = jObject.getJSONArray("discount");
						JSONArray discountAmountArray = jObject.getJSONArray("discountAmount");
						JSONArray statusArray = jObject.getJSONArray("status");
						JSONArray descriptionArray = jObject.getJSONArray("description");
						JSONArray branchArray = jObject.getJSONArray("branch");
						JSONArray codeArray = jObject.getJSONArray("code");
						JSONArray informArray = jObject.getJSONArray("inform");
						JSONArray forceArray = jObject.getJSONArray("force");
						JSONArray categoryIdArray = jObject.getJSONArray("categoryId");
						JSONArray childArray = jObject.getJSONArray("child");
						JSONArray childValueArray = jObject.getJSONArray("childValue");
						// Each element is itself an array of price objects for that item.
						JSONArray itemPriceArray = jObject.getJSONArray("itemPrice");
						JSONArray bundleArray = jObject.getJSONArray("isBundle");
						JSONArray forReportArray = jObject.getJSONArray("forReport");
						
						// Snapshots both maps before clearing them, so stale ids can be found
						// after the reload. Because the maps are empty, InsertItem creates fresh
						// ItemData objects for every row instead of reusing old ones.
						ItemData[] itemList1 = new ItemData[itemList.size()];
						ItemData[] itemList2 = new ItemData[this.itemList2.size()];
						itemList.values().toArray(itemList1);
						itemList.clear();
						this.itemList2.values().toArray(itemList2);
						this.itemList2.clear();
						
						// A JSONException inside this loop leaves the maps partly refilled and
						// skips the stale-id removal, the refresh time and the view update.
						for(int i = 0; i<idArray.length(); i++) {
							Map<Integer,ItemPriceData> itemPriceDataList = new HashMap<Integer, ItemPriceData>();
							JSONArray itemPriceArrayData = itemPriceArray.getJSONArray(i);
							for(int ipa = 0; ipa<itemPriceArrayData.length(); ipa++) {
								JSONObject ipj = itemPriceArrayData.getJSONObject(ipa);
								// The price is rounded to two decimals; entries are keyed by
								// categoryId, so a repeated categoryId overwrites the earlier one.
								ItemPriceData data = new ItemPriceData(ipj.getInt("categoryId"), 
																	   ipj.getString("categoryName"), 
																	   Utilities.RoundTwoDecimals(ipj.getDouble("price")),
																	   ipj.getInt("prior"));
								
								itemPriceDataList.put(data.categoryId, data);
							}
							
							InsertItem(nameArray.getString(i), 
					  		   		   idArray.getInt(i),
					  		   		   barcodeIdArray.getString(i),
					  		   		   categoryArray.getString(i),
					  		   		   basePriceArray.getDouble(i),
					  		   		   priceArray.getDouble(i),
					  		   		   availabilityArray.getInt(i),
					  		   		   imageArray.getString(i),
					  		   		   discountArray.getInt(i),
					  		   		   discountAmountArray.getDouble(i),
					  		   		   statusArray.getInt(i),
					  		   		   descriptionArray.getString(i),
					  		   		   branchArray.getInt(i),
					  		   		   codeArray.getString(i),
					  		   		   informArray.getInt(i),
					  		   		   forceArray.getBoolean(i),
					  		   		   categoryIdArray.getInt(i),
					  		   		   childArray.getInt(i),
					  		   		   childValueArray.getDouble(i),
					  		   		   itemPriceDataList,
					  		   		   bundleArray.getBoolean(i),
					  		   		   forReportArray.getBoolean(i));
						}
						
						// For example, if the cache held ids 1, 2 and 3 and the response lists
						// only 1 and 3, listeners get RemoveItem(2). An id still listed but now
						// with a status other than 1 or 4 is also absent from itemList, so its
						// listeners are told to remove it too.
						for (ItemData data: itemList1) {
							if (!this.itemList.containsKey(data.itemId)) {
								RemoveItem(data.itemId); 
							}
						}
						
						for (ItemData data: itemList2) {
							if (!this.itemList2.containsKey(data.itemId)) {
								RemoveItem2(data.itemId); 
							}
						}
						
						Date date = new Date();
						SetRefreshTime(date);
						
						UpdateListView();
					}
					else {
						errorMessage = jObject.getString("errorMessage");
					}
				}
				else {
					errorMessage = "Failed to retrieve Item list";
				}
			}
			else {
				errorMessage = "Failed to retrieve Item list";
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			errorMessage = "Failed to retrieve Item list";
		}
		
		if (!errorMessage.equals("")) {
			Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
		}
	}
	
	/**
	 * Runs on the UI thread. The UpdateListView here redraws with the data already cached;
	 * GetItemListResult calls UpdateListView again after it has parsed the new list.
	 */
	public void UpdateItemList() {
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				GetItemList();
				UpdateListView();
			}
		});
	}
	
	/**
	 * Detaches all listeners first, then empties both maps, without notifying anyone.
	 */
	public void ClearData() {
		for (ItemListCallBack callBack: this.itemListCallBack) {
			
		}
		
		for (ItemListCallBack callBack: this.itemList2CallBack) {
			
		}
		
		itemListCallBack.clear();
		itemList2CallBack.clear();
		
		for (ItemData data: this.itemList.values()) {
			
		}
		
		for (ItemData data: this.itemList2.values()) {
			
		}
		
		itemList.clear();
		itemList2.clear();
	}
	
	/**
	 * Each pass only posts work to the UI thread, so the loop wakes about every 60000 ms, one
	 * minute, whatever the request takes.
	 */
	public class UpdateThread extends Thread {
		
		@Override
		public void run() {
			// The loop ends when stop is set or when the thread field points elsewhere, for
			// example after StartUpdate starts a newer thread or KillThread sets it to null.
			while(!stop && ItemManager.this.thread == this) {
				UpdateItemList();
				
				try {
					// KillThread's interrupt ends this sleep early; the exception is caught and
					// the loop condition is checked again.
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
		}
	}
	
	/**
	 * Acts only on a live thread; for a finished thread the reference and stop stay as they are.
	 */
	public void KillThread() {
		if (thread != null) {
			if (thread.isAlive()) {
				stop = true;
				thread.interrupt();
				thread = null;
			}			
		}
	}
}
