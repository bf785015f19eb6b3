/*
 * Polls a server for orders, groups them by table, prints one receipt per table on a station
 * printer and reports the printed orders back. Three streams (kitchen, bar, pastry) each have a
 * fetch method, a callback and an insert method. Each stream fills a pair of active maps and a
 * pair of cancellation maps, and Printing then drains those maps to the stream's printer. Every
 * request goes through the activity's shared networkConnection, set up by SetMethodName,
 * ClearParams and AddParams before PostResult. The background thread drives only the kitchen
 * stream, every five seconds; the bar and pastry fetches start only through their Get or Update
 * methods.
 */
package com.talsara.mitopubdemo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KitchenReceiptManager {
	private MainActivity mainActivity;
	
	/**
	 * UpdateThread compares itself against this field on every loop, so replacing or nulling it
	 * makes a running thread leave its loop at the next check.
	 */
	private volatile Thread thread;
	/**
	 * Set by KillThread; the poll loop checks it together with the thread identity.
	 */
	private boolean stop;
	/**
	 * Toggled by UpdateThread on each loop; Printing tries to reconnect a closed printer only
	 * while this is true.
	 */
	private boolean checkPrinter=false;
	
	/**
	 * One in-flight guard per stream (kitchen, bar, pastry). Each is set when a request is posted
	 * and cleared at the end of its callback, so a new fetch is skipped while one is pending or
	 * still printing.
	 */
	private boolean printing,printing2,printing3;
	
	/**
	 * Active kitchen tables keyed by table name; each TableData collects every row for that table
	 * from one response.
	 */
	private Map<String, TableData> tableDataList;
	/**
	 * Index from a table's first orderTime to its name. Inserts, clears and Printing's removals
	 * keep it in step with tableDataList.
	 */
	private Map<Long, String> tableDataListMap;
	/**
	 * The bar and pastry pairs mirror the kitchen pair for their own streams.
	 */
	private Map<String, TableData> barDataList;
	private Map<Long, String> barDataListMap;
	private Map<String, TableData> pastryDataList;
	private Map<Long, String> pastryDataListMap;
	
	/**
	 * Cancellation counterparts of the active maps. They hold rows whose status does not match the
	 * stream's active status and are printed in Printing's second pass.
	 */
	private Map<String, TableData> tableDataCancelList;
	private Map<Long, String> tableDataCancelListMap;
	private Map<String, TableData> barDataCancelList;
	private Map<Long, String> barDataCancelListMap;
	private Map<String, TableData> pastryDataCancelList;
	private Map<Long, String> pastryDataCancelListMap;
	
	/**
	 * Categories keyed by their prior value; this map is passed to each TableData on every insert.
	 */
	private Map<Integer, MainCategory> mainCategoryList;


	/**
	 * All maps start empty; nothing is fetched until StartUpdate or one of the Get methods is
	 * called.
	 */
	public KitchenReceiptManager(MainActivity activity) {
		mainActivity = activity;
		
		tableDataList = new HashMap<String, TableData>();
		tableDataListMap = new HashMap<Long, String>();
		mainCategoryList = new HashMap<Integer, MainCategory>();
		
		barDataList = new HashMap<String, TableData>();
		barDataListMap = new HashMap<Long, String>();
		
		pastryDataList = new HashMap<String, TableData>();
		pastryDataListMap = new HashMap<Long, String>();
		
		tableDataCancelList = new HashMap<String, TableData>();
		tableDataCancelListMap = new HashMap<Long, String>();
		
		barDataCancelList = new HashMap<String, TableData>();
		barDataCancelListMap = new HashMap<Long, String>();
		
		pastryDataCancelList = new HashMap<String, TableData>();
		pastryDataCancelListMap = new HashMap<Long, String>();
	}

	/**
	 * Resets the stop flag and all three in-flight guards, then starts a new poll thread. Any
	 * earlier thread sees that the field no longer points to it and ends its loop at the next
	 * check.
	 */
	public void StartUpdate(){
		stop = false;
		printing = false;
		printing2 = false;
		printing3 = false;
		thread = new UpdateThread();
		thread.start();
	}
	
	/**
	 * Requests the category list; getCategoryListCallBack applies the reply on the UI thread.
	 */
	public void GetCategoryList(){
		mainActivity.networkConnection.SetMethodName("getTabList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.PostResult(getCategoryListCallBack);
	}
	
	protected NetworkResultCallBack getCategoryListCallBack = new NetworkResultCallBack(){
		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The reply carries four parallel arrays indexed by id. If any array is
					// shorter, getInt or getString throws, the exception is caught, and categories
					// inserted before that index stay in the map.
					try {
						// A null or empty reply is ignored; a non-zero result only logs the
						// server's errorMessage.
						if(result!=null && !result.equals("")){
							JSONObject json = new JSONObject(result);
							if(json.getInt("result") == 0){
								JSONArray id = json.getJSONArray("id");
								JSONArray message = json.getJSONArray("message");
								JSONArray subCategory = json.getJSONArray("subCategory");
								JSONArray prior = json.getJSONArray("prior");
								
								for(int i=0; i<id.length(); i++)
								{
									InsertCategory(id.getInt(i), message.getString(i), subCategory.getString(i), prior.getInt(i));
								}
							}else{
								Utilities.Debug("Error:" + json.getString("errorMessage"));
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
	 * Entries with the same prior replace each other, so prior must be unique for every category
	 * to be kept. Example: ids 3 and 5 both with prior 1 leave only id 5's category.
	 */
	public void InsertCategory(int id, String name, String subCategory, int prior){
		MainCategory mainCategory = new MainCategory(id, name, subCategory);
		mainCategoryList.put(prior, mainCategory);
	}
	
	/**
	 * Skips the call while a kitchen reply is still pending, because the flag is cleared only at
	 * the end of getKitchenListCallBack. The credentials are sent along with history set to false.
	 */
	public void GetKitchenList(){
		if(!printing){
			printing = true;
			mainActivity.networkConnection.SetMethodName("getKitchenList");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("history", "false");
			mainActivity.networkConnection.PostResult(getKitchenListCallBack);
		}
	}
	
	/**
	 * Same pattern as GetKitchenList for the bar stream, guarded by printing2.
	 */
	public void GetBarList(){
		if(!printing2){
			printing2 = true;
			mainActivity.networkConnection.SetMethodName("getBarList");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("history", "false");
			mainActivity.networkConnection.PostResult(getBarListCallBack);
		}
	}
	
	/**
	 * Same pattern for the pastry stream, guarded by printing3.
	 */
	public void GetPastryList(){
		if(!printing3){
			printing3 = true;
			mainActivity.networkConnection.SetMethodName("getPastryList");
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("history", "false");
			mainActivity.networkConnection.PostResult(getPastryListCallBack);
		}
	}
	
	/**
	 * Rebuilds the kitchen maps from a full reply and prints them. The response arrays are
	 * parallel and indexed by orderId. orderItemId and orderPrice are not used, but getJSONArray
	 * still throws if either is missing.
	 */
	protected NetworkResultCallBack getKitchenListCallBack = new NetworkResultCallBack(){
		@Override
		public void Callback(String result) {
			if(result!=null && !result.equals("")){	
				try {
					JSONObject json = new JSONObject(result);
					Utilities.Debug("kitchen result " + result);
					if(json != null && json.getInt("result") == 0){
						JSONArray id = json.getJSONArray("orderId");
						JSONArray itemCode = json.getJSONArray("orderItemCode");
						json.getJSONArray("orderItemId");
						JSONArray name = json.getJSONArray("orderName");
						JSONArray table = json.getJSONArray("orderTableName");
						JSONArray orderTime = json.getJSONArray("orderTime");
						json.getJSONArray("orderPrice");
						JSONArray quantity = json.getJSONArray("orderQuantity");
						JSONArray status = json.getJSONArray("orderStatus");
						JSONArray statusText = json.getJSONArray("orderStatusText");
						JSONArray takeAway = json.getJSONArray("orderTakeAway");
						JSONArray remark = json.getJSONArray("orderRemark");
						JSONArray itemList = json.getJSONArray("orderItemList");
						JSONArray cashier = json.getJSONArray("orderPersonOrder");
						JSONArray total = json.getJSONArray("orderTotal");
						JSONArray category = json.getJSONArray("category");
						// Clearing comes after every array has been read, so a reply missing a key
						// throws before this line and the previous tables stay. An array shorter
						// than orderId throws inside the loop instead, leaving a partial set and
						// skipping Printing.
						ClearOrderItem();
						for(int i=0; i<id.length(); i++)
						{
							InsertOrderItem(id.getInt(i), name.getString(i), remark.getString(i),  
									quantity.getInt(i), takeAway.getBoolean(i), status.getInt(i), 
									statusText.getString(i),  orderTime.getLong(i),itemList.getString(i),
									itemCode.getString(i), table.getString(i), total.getInt(i), cashier.getString(i), category.getString(i));
						}
						// Printing runs before printing is reset, so no second kitchen fetch can
						// start while these tables print.
						Printing(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utilities.Debug("error " + e.toString());
				}
			}
			
			// Reached on null, empty, malformed and non-zero replies as well, so those still
			// release the guard.
			printing = false;
		}
	};
	
	/**
	 * Bar version of the kitchen callback: the same arrays and order of steps, but rows go through
	 * InsertBarItem and print with type 2.
	 */
	protected NetworkResultCallBack getBarListCallBack = new NetworkResultCallBack(){
		@Override
		public void Callback(String result) {
			if(result!=null && !result.equals("")){	
				try {
					JSONObject json = new JSONObject(result);
					if(json != null && json.getInt("result") == 0){
						JSONArray id = json.getJSONArray("orderId");
						JSONArray itemCode = json.getJSONArray("orderItemCode");
						json.getJSONArray("orderItemId");
						JSONArray name = json.getJSONArray("orderName");
						JSONArray table = json.getJSONArray("orderTableName");
						JSONArray orderTime = json.getJSONArray("orderTime");
						json.getJSONArray("orderPrice");
						JSONArray quantity = json.getJSONArray("orderQuantity");
						JSONArray status = json.getJSONArray("orderStatus");
						JSONArray statusText = json.getJSONArray("orderStatusText");
						JSONArray takeAway = json.getJSONArray("orderTakeAway");
						JSONArray remark = json.getJSONArray("orderRemark");
						JSONArray itemList = json.getJSONArray("orderItemList");
						JSONArray cashier = json.getJSONArray("orderPersonOrder");
						JSONArray total = json.getJSONArray("orderTotal");
						JSONArray category = json.getJSONArray("category");
						ClearBarItem();
						for(int i=0; i<id.length(); i++)
						{
							InsertBarItem(id.getInt(i), name.getString(i), remark.getString(i),  
									quantity.getInt(i), takeAway.getBoolean(i), status.getInt(i), 
									statusText.getString(i),  orderTime.getLong(i),itemList.getString(i),
									itemCode.getString(i), table.getString(i), total.getInt(i), cashier.getString(i), category.getString(i));
						}
						Printing(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utilities.Debug("error " + e.toString());
				}
			}
			
			printing2 = false;
		}
	};
	
	/**
	 * Pastry version: rows go through InsertPastryItem and print with type 3.
	 */
	protected NetworkResultCallBack getPastryListCallBack = new NetworkResultCallBack(){
		@Override
		public void Callback(String result) {
			if(result!=null && !result.equals("")){	
				try {
					JSONObject json = new JSONObject(result);
					if(json != null && json.getInt("result") == 0){
						JSONArray id = json.getJSONArray("orderId");
						JSONArray itemCode = json.getJSONArray("orderItemCode");
						json.getJSONArray("orderItemId");
						JSONArray name = json.getJSONArray("orderName");
						JSONArray table = json.getJSONArray("orderTableName");
						JSONArray orderTime = json.getJSONArray("orderTime");
						json.getJSONArray("orderPrice");
						JSONArray quantity = json.getJSONArray("orderQuantity");
						JSONArray status = json.getJSONArray("orderStatus");
						JSONArray statusText = json.getJSONArray("orderStatusText");
						JSONArray takeAway = json.getJSONArray("orderTakeAway");
						JSONArray remark = json.getJSONArray("orderRemark");
						JSONArray itemList = json.getJSONArray("orderItemList");
						JSONArray cashier = json.getJSONArray("orderPersonOrder");
						JSONArray total = json.getJSONArray("orderTotal");
						JSONArray category = json.getJSONArray("category");
						ClearPastryItem();
						for(int i=0; i<id.length(); i++)
						{
							InsertPastryItem(id.getInt(i), name.getString(i), remark.getString(i),  
									quantity.getInt(i), takeAway.getBoolean(i), status.getInt(i), 
									statusText.getString(i),  orderTime.getLong(i),itemList.getString(i),
									itemCode.getString(i), table.getString(i), total.getInt(i), cashier.getString(i), category.getString(i));
						}
						Printing(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utilities.Debug("error " + e.toString());
				}
			}
			
			printing3 = false;
		}
	};
	
	/**
	 * Routes a kitchen row by status: 1 or 2 go to the active maps, and every other value goes to
	 * the cancellation maps. A row for an existing table name joins that table and adds its
	 * cashier. A new name creates a TableData with this row's orderTime, which also becomes its
	 * key in the time index. Example: status-1 rows for table A at times 100 and 200 give one
	 * table A indexed under 100.
	 */
	public void InsertOrderItem(int id, String name, String remark, int quantity, boolean takeAway, int status, String statusText, 
			long orderTime, String itemList, String itemCode, String table, int total, String cashier, String category){
		if(status == 1 || status == 2){
			if(tableDataList.containsKey(table)){
				TableData tableData = tableDataList.get(table);
				tableData.AddCashier(cashier);
				// The category map is set again on each row, so a table created before categories
				// arrived still receives the current map.
				tableData.SetMainCategoryList(mainCategoryList);
				tableData.InsertOrderData(id, name, remark, quantity, takeAway, status, statusText, orderTime, itemList, itemCode, total, category);
			}else{
				TableData tableData = new TableData(orderTime, table, cashier);
				tableData.SetMainCategoryList(mainCategoryList);
				tableData.InsertOrderData(id, name, remark, quantity, takeAway, status, statusText, orderTime, itemList, itemCode, total, category);
				tableDataList.put(table, tableData);
				tableDataListMap.put(orderTime,table);
			}
		}
		else{
			Utilities.Debug("tableDataCancelList.containsKey(" + table + ")" + tableDataCancelList.containsKey(table));
			if(tableDataCancelList.containsKey(table)){
				TableData tableData = tableDataCancelList.get(table);
				tableData.AddCashier(cashier);
				tableData.SetMainCategoryList(mainCategoryList);
				tableData.InsertOrderData(id, name, remark, quantity, takeAway, status, statusText, orderTime, itemList, itemCode, total, category);
			}else{
				TableData tableData = new TableData(orderTime, table, cashier);
				tableData.SetMainCategoryList(mainCategoryList);
				tableData.InsertOrderData(id, name, remark, quantity, takeAway, status, statusText, orderTime, itemList, itemCode, total, category);
				tableDataCancelList.put(table, tableData);
				tableDataCancelListMap.put(orderTime,table);
			}
		}
	}
	
	/**
	 * Bar rows count as active only with status 8; any other status goes to the bar cancellation
	 * maps.
	 */
	public void InsertBarItem(int id, String name, String remark, int quantity, boolean takeAway, int status, String statusText, 
			long orderTime, String itemList, String itemCode, String table, int total, String cashier, String category){
		if(status == 8){
			if(barDataList.containsKey(table)){
				TableData tableData = barDataList.get(table);
				tableData.AddCashier(cashier);
				tableData.SetMainCategoryList(mainCategoryList);
				tableData.InsertOrderData(id, name, remark, quantity, takeAway, status, statusText, orderTime, itemList, itemCode, total, category);
			}else{
				TableData tableData = new TableData(orderTime, table, cashier);
				tableData.SetMainCategoryList(mainCategoryList);
				tableData.InsertOrderData(id, name, remark, quantity, takeAway, status, statusText, orderTime, itemList, itemCode, total, category);
				barDataList.put(table, tableData);
				barDataListMap.put(orderTime,table);
			}
		}
		else{
			if(barDataCancelList.containsKey(table)){
				TableData tableData = barDataCancelList.get(table);
				tableData.AddCashier(cashier);
				tableData.SetMainCategoryList(mainCategoryList);
				tableData.InsertOrderData(id, name, remark, quantity, takeAway, status, statusText, orderTime, itemList, itemCode, total, category);
			}else{
				TableData tableData = new TableData(orderTime, table, cashier);
				tableData.SetMainCategoryList(mainCategoryList);
				tableData.InsertOrderData(id, name, remark, quantity, takeAway, status, statusText, orderTime, itemList, itemCode, total, category);
				barDataCancelList.put(table, tableData);
				barDataCancelListMap.put(orderTime,table);
			}
		}
	}
	
	/**
	 * Pastry rows count as active only with status 10; any other status goes to the pastry
	 * cancellation maps.
	 */
	public void InsertPastryItem(int id, String name, String remark, int quantity, boolean takeAway, int status, String statusText, 
			long orderTime, String itemList, String itemCode, String table, int total, String cashier, String category){
		if(status == 10){
			if(pastryDataList.containsKey(table)){
				TableData tableData = pastryDataList.get(table);
				tableData.AddCashier(cashier);
				tableData.SetMainCategoryList(mainCategoryList);
				tableData.InsertOrderData(id, name, remark, quantity, takeAway, status, statusText, orderTime, itemList, itemCode, total, category);
			}else{
				TableData tableData = new TableData(orderTime, table, cashier);
				tableData.SetMainCategoryList(mainCategoryList);
				tableData.InsertOrderData(id, name, remark, quantity, takeAway, status, statusText, orderTime, itemList, itemCode, total, category);
				pastryDataList.put(table, tableData);
				pastryDataListMap.put(orderTime,table);
			}
		}
		else{
			if(pastryDataCancelList.containsKey(table)){
				TableData tableData = pastryDataCancelList.get(table);
				tableData.AddCashier(cashier);
				tableData.SetMainCategoryList(mainCategoryList);
				tableData.InsertOrderData(id, name, remark, quantity, takeAway, status, statusText, orderTime, itemList, itemCode, total, category);
			}else{
				TableData tableData = new TableData(orderTime, table, cashier);
				tableData.SetMainCategoryList(mainCategoryList);
				tableData.InsertOrderData(id, name, remark, quantity, takeAway, status, statusText, orderTime, itemList, itemCode, total, category);
				pastryDataCancelList.put(table, tableData);
				pastryDataCancelListMap.put(orderTime,table);
			}
		}
	}
	
	/**
	 * Calls Destroy on each kitchen table, active and cancelled, then empties both map pairs. Each
	 * reply therefore replaces the whole stream instead of merging into it.
	 */
	public void ClearOrderItem(){
		for(TableData tableData : tableDataList.values()){
			tableData.Destroy();
		}
		tableDataList.clear();
		tableDataListMap.clear();
		for(TableData tableData : tableDataCancelList.values()){
			tableData.Destroy();
		}
		tableDataCancelList.clear();
		tableDataCancelListMap.clear();
	}
	
	/**
	 * Bar counterpart of ClearOrderItem.
	 */
	public void ClearBarItem(){
		for(TableData tableData : barDataList.values()){
			tableData.Destroy();
		}
		barDataList.clear();
		barDataListMap.clear();
		for(TableData tableData : barDataCancelList.values()){
			tableData.Destroy();
		}
		barDataCancelList.clear();
		barDataCancelListMap.clear();
	}
	
	/**
	 * Pastry counterpart of ClearOrderItem.
	 */
	public void ClearPastryItem(){
		for(TableData tableData : pastryDataList.values()){
			tableData.Destroy();
		}
		pastryDataList.clear();
		pastryDataListMap.clear();
		for(TableData tableData : pastryDataCancelList.values()){
			tableData.Destroy();
		}
		pastryDataCancelList.clear();
		pastryDataCancelListMap.clear();
	}
	
	/**
	 * Reports one table's printed orders to the server, in whatever form GetAllOrder produces. It
	 * reconfigures the shared networkConnection and is called once per table that printed.
	 */
	public void UpdateOrdersStatus(String printedOrder){
		Utilities.Debug("printedOrder:" + printedOrder);
		mainActivity.networkConnection.SetMethodName("updatePrintedOrder");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("orders", printedOrder);
		mainActivity.networkConnection.PostResult(updatePrintedOrderCallBack);
    }
	
	/**
	 * The reply is parsed on the UI thread, but its result is not acted on and any parse error is
	 * swallowed.
	 */
	protected NetworkResultCallBack updatePrintedOrderCallBack = new NetworkResultCallBack(){
		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(result!=null && !result.equals("")){	
						try {
							JSONObject json = new JSONObject(result);
							if(json != null){
								json.getInt("result");
							}
						} catch (Exception e) {
							
						}
					}
				}
				
			});
		}
	};
	
	/**
	 * Prints one stream: type 1 is kitchen on printer2, 2 is bar on printer3 and 3 is pastry on
	 * printer4. The method is synchronized, so calls from different callbacks run one at a time,
	 * closing pause included. For any other type the local maps stay empty and nothing prints.
	 */
	public synchronized void Printing(int type){
		boolean hasPrint = false;
		Map<String, TableData> tableDataList = new HashMap<String, TableData>();
		Map<Long, String> tableDataListMap = new HashMap<Long, String>();
		// The locals alias the instance maps, so the removals below change the stored state.
		if(type == 1){
			tableDataList = this.tableDataList;
			tableDataListMap = this.tableDataListMap;
		}else if(type == 2){
			tableDataList = this.barDataList;
			tableDataListMap = this.barDataListMap;
		}else if(type == 3){
			tableDataList = this.pastryDataList;
			tableDataListMap = this.pastryDataListMap;
		}
		
		Printer printer = mainActivity.printer2;
		if(type==2){
			printer = mainActivity.printer3;
		}
		else if (type==3){
			printer = mainActivity.printer4;
		}
		// With no printer set for this stream, the tables stay in the maps until the next fetch
		// for that stream clears them.
		if(printer!=null){
			
			// A closed printer is reconnected only when the poll thread has set checkPrinter;
			// otherwise this call prints nothing.
			if(!printer.IsOpened()){
				if(checkPrinter){
					printer.Connect(null);
				}
			}
			
			if(printer.IsOpened()){
				// first pass prints the orders, second pass the cancellations
				for (int j=0;j<2;j++)
				{
					String printedOrder = "";
					for(TableData tableData : tableDataList.values()){
						// The printer is checked again for each table, so if it closes midway the
						// remaining tables are skipped and stay in the map.
						if(printer.IsOpened()){
							boolean success = false;
							try{
								// In the cancellation pass, PrintCancel's text replaces Print's. A
								// thrown exception leaves success false, so that table is neither
								// reported nor removed.
								String printData = tableData.Print();
								if(j==1)
									printData=tableData.PrintCancel();
								int result = printer.PrintBigText(printData);
								printer.FullCutPaper();
								// A result of 0 from PrintBigText counts as a failure; any other
								// value counts as printed.
								success = result != 0;
								// Set once any table prints, so the pause follows any print.
								if(success) hasPrint = true;
							}
							catch(Exception e)
							{}
							
							// A printed table is reported to the server and its name collected for
							// removal.
							if(success){
								UpdateOrdersStatus(tableData.GetAllOrder());
								if(!printedOrder.equals("")) printedOrder += ",";
								printedOrder += tableData.tableName;
							}
						}
					}
					
					// Removal waits until the loop over values() is done, because removing from
					// the map during that iteration would throw ConcurrentModificationException.
					// Example: printing tables A and B builds "A,B", which splits back into both
					// names, and each is dropped along with its orderTime index entry.
					String[] printedOrderList = printedOrder.split(",");
					for(int i=0; i<printedOrderList.length; i++){
						if(tableDataList.containsKey(printedOrderList[i])){
							long timeStamp = tableDataList.get(printedOrderList[i]).orderTime;
							if(tableDataListMap.containsKey(timeStamp)){
								tableDataListMap.remove(timeStamp);
							}
							tableDataList.remove(printedOrderList[i]);
						}
					}
					// After the first pass, the locals switch to the stream's cancellation maps
					// for j = 1.
					if(type == 1){
						tableDataList = this.tableDataCancelList;
						tableDataListMap = this.tableDataCancelListMap;
					}else if(type == 2){
						tableDataList = this.barDataCancelList;
						tableDataListMap = this.barDataCancelListMap;
					}else if(type == 3){
						tableDataList = this.pastryDataCancelList;
						tableDataListMap = this.pastryDataCancelListMap;
					}
				}
			}
		}
		
		// The half-second pause after a successful print happens while the lock is held, which
		// delays the next Printing call.
		if(hasPrint){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Each Update method only delegates to its Get method, so the in-flight guard still applies.
	 */
	public void UpdateKitchenList(){
		GetKitchenList();
	}
	
	public void UpdateBarList(){
		GetBarList();
	}
	
	public void UpdatePastryList(){
		GetPastryList();
	}
	
	/**
	 * Stops the poll thread: sets stop, interrupts its sleep so it need not wait out the five
	 * seconds, and drops the reference. Does nothing if no thread is alive.
	 */
	public void KillThread(){
		if (thread != null && thread.isAlive()){
			stop = true;
			thread.interrupt();
			thread = null;
		}
	}
	
	/**
	 * Poll loop that runs until stopped or replaced, requesting the kitchen list every five
	 * seconds.
	 */
	public class UpdateThread extends Thread {
		@Override
		public void run() {
			int counter = 0;
			while(!stop && KitchenReceiptManager.this.thread == this){
				Utilities.Debug("UpdateThread " +  mainActivity.itemManager.ItemList().size());
				
				// checkPrinter is true on even counts, so Printing may reconnect on every second
				// poll, about every ten seconds.
				if(counter%2 == 0){
					checkPrinter = true;
				}else{
					checkPrinter = false;
				}
				
				// While either device is connecting, the cycle skips the fetch but still sleeps
				// and advances the counter.
				if(!mainActivity.device4Connecting && !mainActivity.device7Connecting)
					UpdateKitchenList();

				try {
					// An interrupt from KillThread ends the sleep early; the exception is only
					// logged, and the loop condition then decides whether to exit.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				counter++;
				// The counter resets after 9999. Since 9999 is odd and the next value is 0, the
				// even/odd alternation continues without a break.
				if(counter>9999){
					counter = 0;
				}
			}
		}
	}
}
