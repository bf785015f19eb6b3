/*
 * Shows the server's pending orders as a list with one row per table, and lets the user filter
 * them, select a row and ask the server to move a waiting order. GetOrderList posts a request, and
 * its callback rebuilds the rows through ClearContent and InsertOrderItem, then redraws them with
 * UpdateListView. Two maps hold the shared state: rows keyed by the string form of their view's
 * hashCode, and table names pointing at those keys. Clicking a row whose table id is positive
 * opens the order menu for that table. The periodic update callback fetches again with the same
 * history flag.
 */
package com.talsara.mitopubdemo;

import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList implements SearchBarCallBack, UpdateThreadCallBack {

	private MainActivity mainActivity;
	private View mainView;
	private LinearLayout orderListTopView;
	private TextView orderListItemNameTextView;
	private TextView orderListTableTextView;
	private TextView orderListRemarkTextView;
	private TextView orderListQuantityTextView;
	private TextView orderListPackTextView;
	private TextView orderListStatusTextView;
	private TextView orderListFromTextView;
	private TextView orderListPriceTextView;
	private LinearLayout orderListSortByItemNameButton;
	private LinearLayout orderListSortByTableButton;
	private LinearLayout orderListSortByRemarkButton;
	private LinearLayout orderListSortByQuantityButton;
	private LinearLayout orderListSortByPackButton;
	private LinearLayout orderListSortByStatusButton;
	private LinearLayout orderListSortByFromButton;
	private LinearLayout orderListSortByPriceButton;
	private ListView orderListItemList;
	private TextView orderListRefreshTextView;
	private String filterText = "";
	private boolean history;
	private OrderCustomList orderCustomList;
	/**
	 * Row registry keyed by ""+view.hashCode(), so a clicked View can be mapped back to its
	 * OrderItem.
	 */
	private Map<String, OrderItem> orderItemList;
	/**
	 * Table name to the orderItemList key of that table's row; both maps are filled and cleared
	 * together.
	 */
	private Map<String, String> orderItemListMap;
	/**
	 * Currently highlighted row view; can point at a view that is no longer in orderItemList after
	 * a refresh, which is why lookups check containsKey first.
	 */
	private View selectedItem;
	
	public enum SORTING { // use when sorting for order list
		BY_NAME, BY_NAME_DISORDER, BY_TABLE, BY_TABLE_DISORDER, BY_REMARK, BY_REMARK_DISORDER, BY_QUANTITY, 
		BY_QUANTITY_DISORDER, BY_PACK, BY_PACK_DISORDER, BY_STATUS, BY_STATUS_DISORDER };
	
	private SORTING sorting; // store sorting type for order list
	
	public OrderList(MainActivity activity)
	{
		mainActivity = activity;
		// Inflated with a null parent; the caller attaches the result returned by GetView.
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.orderlist, null);
		
		/**
		 * declare orderlist layout
		 */
		orderListTopView = (LinearLayout) mainView.findViewById(R.id.orderList_TopView);
		orderListItemNameTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderList_ItemNameText), mainActivity.futuraLTMediumTypeFace);
		orderListTableTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderList_TableText), mainActivity.futuraLTMediumTypeFace);
		orderListRemarkTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderList_RemarkText), mainActivity.futuraLTMediumTypeFace);
		orderListQuantityTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderList_QuantityText), mainActivity.futuraLTMediumTypeFace);
		orderListPackTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderList_PackText), mainActivity.futuraLTMediumTypeFace);
		orderListStatusTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderList_StatusText), mainActivity.futuraLTMediumTypeFace);
		orderListFromTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderList_FromText), mainActivity.futuraLTMediumTypeFace);
		orderListPriceTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderList_PriceText), mainActivity.futuraLTMediumTypeFace);
		orderListSortByItemNameButton = (LinearLayout) mainView.findViewById(R.id.orderList_SortByNameButton);
		orderListSortByTableButton = (LinearLayout) mainView.findViewById(R.id.orderList_SortByTableButton);
		orderListSortByRemarkButton = (LinearLayout) mainView.findViewById(R.id.orderList_SortByRemarkButton);
		orderListSortByQuantityButton = (LinearLayout) mainView.findViewById(R.id.orderList_SortByQuantityButton);
		orderListSortByPackButton = (LinearLayout) mainView.findViewById(R.id.orderList_SortByPackButton);
		orderListSortByStatusButton = (LinearLayout) mainView.findViewById(R.id.orderList_SortByStatusButton);
		orderListSortByFromButton = (LinearLayout) mainView.findViewById(R.id.orderList_SortByFromButton);
		orderListSortByPriceButton = (LinearLayout) mainView.findViewById(R.id.orderList_SortByPriceButton);
		orderListItemList = (ListView) mainView.findViewById(R.id.orderList_ItemList);
		orderListRefreshTextView = Utilities.SetFont(mainActivity, (TextView) mainView.findViewById(R.id.orderList_RefreshText), mainActivity.futuraLTMediumTypeFace);
		
		orderItemList = new HashMap<String, OrderItem>();
		orderItemListMap = new HashMap<String, String>();
	}
	
	/**
	 * Ten rows fill the list's height, e.g. an 800 px list gives 80 px rows; before the list has
	 * been laid out getHeight() is 0, so rows get height 0.
	 */
	public int GetItemHeight()
	{
		return orderListItemList.getHeight() / 10;
	}
	
	public void SetTopView(View v)
	{
		v.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		orderListTopView.addView(v);
	}
	
	public void GetOrderList(boolean isHistory)
	{
		history = isHistory;
		mainActivity.networkConnection.SetMethodName("getPendingList");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.PostResult(getOrderListCallBack);
	}
	
	/**
	 * Returns 0 when nothing is selected or the selected view is no longer registered; rows built
	 * from the pending-list response are inserted with id 0 as well.
	 */
	public int GetSelectedItemId()
	{
		int result = 0;
		if (selectedItem != null)
			if (orderItemList.containsKey(""+selectedItem.hashCode()))
				result = orderItemList.get(""+selectedItem.hashCode()).GetId();
		
		return result;
	}
	
	public View InsertOrderItem(int id, String itemName, String tableName, String remark, int quantity, boolean pack, 
		int status, String statusText, long time, String from, double price, int tableId)
	{
		// Rows are keyed by table name, so a table name seen again updates the existing row and
		// keeps its view, rather than adding a second row.
		String key1 = tableName;
		OrderItem item1;
		if (orderItemListMap.containsKey(key1))
		{
			String key2 = orderItemListMap.get(key1);
			item1 = orderItemList.get(key2);
			item1.SetData(id, itemName, tableName, remark, quantity, pack, status, statusText, time, from, price, tableId);
		}
		else
		{
			item1 = new OrderItem(mainActivity, onClickListener, GetItemHeight());
			item1.SetData(id, itemName, tableName, remark, quantity, pack, status, statusText, time, from, price, tableId);
			// Both keys are derived from the same view, so GetSelectedItemId, MovePosition and
			// onClickListener can resolve a clicked view back to this item.
			orderItemList.put(""+item1.GetView().hashCode(), item1);
			orderItemListMap.put(key1, ""+item1.GetView().hashCode());
		}
		return (item1.GetView());
	}
	
	// sort order list
	public Map<String, String> SortByTitle()
	{
		String key;
		int i = 0; // counter
		Map<String, String> sortedList = new HashMap<String, String>();
		OrderItem item;
		
		// set items to sort
		for(Map.Entry<String, OrderItem> from: orderItemList.entrySet()) {
			item = from.getValue();
			// An empty filter keeps every row; otherwise the filter is matched as a substring of
			// the lowercased item name, table name or status text.
			if (filterText.equals("") || (!filterText.equals("") && (item.GetItemName().toLowerCase().contains(filterText) ||
				item.GetTableName().toLowerCase().contains(filterText) || item.GetStatusText().toLowerCase().contains(filterText))))
			{
				// Keyed by table name, so two items sharing a table name would leave only the
				// later one in the map.
				key = item.GetTableName();
				sortedList.put(key, from.getKey());
				i++;
			}
			
		}
		// returns list sorted
		return Utilities.SortByKeys(sortedList);
	}
	
	public void UpdateListView()
	{
		if (orderItemList.size() > 0)
		{
			Map<String, String> sortedList = SortByTitle();
			if (sortedList.size() > 0)
			{
				int i = 0;
				// Arrays are sized before the re-sort below, which relies on the sort returning
				// the same number of entries.
				String[] names = new String[sortedList.size()];
				OrderItem[] orderItems = new OrderItem[sortedList.size()];
				
				// History mode takes the entries in the order produced by SortDisorderByKeys,
				// otherwise in the order from SortByKeys; the loop below fills rows in the
				// iteration order of the returned map.
				if (history) 
					sortedList = Utilities.SortDisorderByKeys(sortedList);
				else 
					sortedList = Utilities.SortByKeys(sortedList);
				
				for(Map.Entry<String, String> from: sortedList.entrySet()) {
				    orderItems[i] = orderItemList.get(from.getValue());
					names[i] = orderItems[i].GetItemName();
					i++;
				}
				// Saving the list state before swapping adapters and restoring it afterwards keeps
				// the scroll position across the periodic refreshes.
				Parcelable lastFirstVisibleItem = orderListItemList.onSaveInstanceState();
				orderCustomList = new OrderCustomList(mainActivity, orderItems, names);
				orderListItemList.setAdapter(orderCustomList);
				orderCustomList.notifyDataSetChanged();
				orderListItemList.onRestoreInstanceState(lastFirstVisibleItem);
			}
			else
			{
				orderListItemList.setAdapter(null);
			}
		}
		else
		{   // clear selected item
			selectedItem = null;
			orderListItemList.setAdapter(null);
		}
		// Repaints row backgrounds for the current selection; if that row is still listed and its
		// table id is positive, this also opens the order menu again.
		ItemClicked(selectedItem);
	}
	
	public void ItemClicked(View v)
	{
		selectedItem = v;
		OrderItem item;
		for(Map.Entry<String, OrderItem> orderItem: orderItemList.entrySet()) {
			item = orderItem.getValue();
			
			// Views are compared by identity, so only the exact row view that was clicked is
			// highlighted.
			if (item.GetView() != v)
				item.GetView().setBackgroundColor(Color.TRANSPARENT);
			else
			{
				item.GetView().setBackgroundColor(ColorManager.LIGHT_GRAY);
				
				// A table id of 0 or less only highlights the row; a positive id switches screens
				// and loads that table's cart.
				if ((item.GetTableId()) > 0) {
					// open order cart page
					mainActivity.SetScreen(MainActivity.SCREEN.ORDERMENU);
					mainActivity.orderCart.GetOrderCartList((item.GetTableId()));
					// leave customer name in text box blank 
					mainActivity.orderCart.UpdateCustomerName("");
					// Stops the loop, so rows later in map iteration order keep whatever
					// background they had.
					break;
				}
			}
		}
	}
	
	public void ChangeOrderPosition(int orderId, int action)
	{
		// The loading prompt stays up until changeOrderPositionCallBack hides it, on success and
		// on every failure path.
		Utilities.PromptLoading(mainActivity, true);
		mainActivity.networkConnection.SetMethodName("changeOrderPosition");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("orderId", ""+orderId);
		mainActivity.networkConnection.AddParams("action", ""+action);
		mainActivity.networkConnection.PostResult(changeOrderPositionCallBack);
	}
	
	public void MovePosition(int action)
	{
		String errorMessage = "";
		if (selectedItem != null)
		{
			if (orderItemList.containsKey(""+selectedItem.hashCode()))
			{
				OrderItem orderItem = orderItemList.get(""+selectedItem.hashCode());
				// Only a status of 1 may be moved; any other status gives the error alert and
				// sends no request.
				if (orderItem != null && orderItem.GetStatus() == 1)
				{
					ChangeOrderPosition(orderItem.GetId(), action);
				}
				else
				{
					errorMessage = "Only the order position with waiting status can be change";
				}
			}
			else
			{
				// The selection refers to a view that is no longer registered, so it is dropped.
				selectedItem = null;
				errorMessage = "Please select an order to change position";
			}
		}
		else
		{
			errorMessage = "Please select an order to change position";
		}
		if (!errorMessage.equals(""))
			Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");		
	}
	
	public void MoveUp()
	{
		// Action codes are sent to the server as they are: 1 moves up, 2 down, 3 to the top.
		MovePosition(1);
	}
	
	public void MoveDown()
	{
		MovePosition(2);
	}
	
	public void MoveTop()
	{
		MovePosition(3);
	}
	
	public void SetRefreshTime(Date date)
	{
		Utilities.Debug("Date " + date);
		String result = Utilities.FormatDate(date, "dd MMM, hh:mma");
		// Only day and month are compared, so a timestamp that matches today's day and month is
		// shown with the "Today, " prefix and just the time.
		if (Utilities.FormatDate(date, "dd MMM").equals(Utilities.FormatDate(new Date(), "dd MMM")))
			result = "Today, " + Utilities.FormatDate(date, "hh:mma");
		orderListRefreshTextView.setText("Updated at " + result);
	}
	
	public void ClearContent()
	{
		OrderItem orderItem;
		// Each item is destroyed before both maps are emptied; clearing only one map would leave
		// table names pointing at missing rows.
		for(Map.Entry<String, OrderItem> curOrderItem: orderItemList.entrySet()) {
			orderItem = curOrderItem.getValue();
			orderItem.Destroy();
		}
		orderItemList.clear();
		orderItemListMap.clear();
	}
	
	public void Clear()
	{
		Utilities.Debug("order list clear");
		// clear selected item
		selectedItem = null;
		
		ClearContent();
			
		// Dropping the adapter reference and unsetting it from the ListView lets the next
		// UpdateListView build a fresh adapter.
		if (orderCustomList != null)
			orderCustomList = null;
		orderListItemList.setAdapter(null);
		orderListTopView.removeAllViews();
		// Resets to pending mode so the next GetOrderList call decides history again.
		history = false;
	}
	
	public View GetView()
	{
		return mainView;
	}
	
	protected NetworkResultCallBack getOrderListCallBack = new NetworkResultCallBack() {

		@Override
		public void Callback(final String result) {
			// Network results are handled on the UI thread because the handler rebuilds views and
			// may show alerts.
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String errorMessage = "";
					Utilities.Debug("result:" + result);
					if (result != null && !result.equals(""))
					{
						try {
							JSONObject obj = new JSONObject(result);
							// A "result" of 0 means success; any other value shows the server's
							// "errorMessage", and a missing key throws JSONException, which falls
							// back to the generic message.
							if (obj != null && obj.getInt("result") == 0)
							{
								JSONArray pendingOrders = obj.getJSONArray("pending");
								JSONObject pendingOrder;
								// Tables no longer pending leave the list.
								ClearContent();
								for (int i = 0; i < pendingOrders.length(); i++) {
									pendingOrder = pendingOrders.getJSONObject(i);
									// Only table, total and tableId come from the response; the
									// other fields get zero or empty placeholders, and the total
									// is rounded to two decimals.
									InsertOrderItem(0, "", pendingOrder.getString("table"), "", 0, false, 
											0, "", 0, "", Utilities.RoundTwoDecimals(pendingOrder.getDouble("total")), pendingOrder.getInt("tableId"));
								}
								
								UpdateListView();
								// The refresh time is set only after a successful rebuild, so a
								// failed fetch leaves the previous time shown.
								SetRefreshTime(new Date());
							}
							else
							{
								errorMessage = obj.getString("errorMessage");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errorMessage = "Failed to retrieve order list";
						}
					}
					else
					{
						errorMessage = "Failed to retrieve order list";
					}

					if (!errorMessage.equals(""))
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
				}
			});
		}
	};
	
	protected NetworkResultCallBack changeOrderPositionCallBack = new NetworkResultCallBack() {

		@Override
		public void Callback(final String result) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String errorMessage = "";
					if (result != null && !result.equals(""))
					{
						try {
							JSONObject obj = new JSONObject(result);
							if (obj != null && obj.getInt("result") == 0)
							{
								// On success the list is only redrawn from the rows already held;
								// the new order shows up with the next fetch of the pending list.
								UpdateListView();
							}
							else
							{
								errorMessage = obj.getString("errorMessage");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							errorMessage = "Failed to change order position";
						}
					}
					else
					{
						errorMessage = "Failed to change order position";
					}

					if (!errorMessage.equals(""))
						Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");

					// Runs after any alert, so the loading prompt from ChangeOrderPosition is
					// hidden on every outcome.
					Utilities.PromptLoading(mainActivity, false);
				}
			});
		}
	};
	
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The sort header buttons are skipped; any other view counts as a row only if its hash
			// is registered in orderItemList.
			if (v != orderListSortByItemNameButton && v != orderListSortByTableButton && 
				v != orderListSortByRemarkButton && v != orderListSortByQuantityButton &&
				v != orderListSortByPackButton && v != orderListSortByStatusButton)
			{
				if (orderItemList.containsKey(""+v.hashCode()))
				{
					ItemClicked(v);
				}					
			}
		}
	};
	
	@Override
	public void UpdateProcess() {
	}

	@Override
	public void TextChanged(String text) {
		// Filtering is local: the held rows are redrawn with no network request.
		filterText = text;
		UpdateListView();
	}
	
	@Override
	public void UpdateProcessIn5sec() {
		// Keeps the current history flag so periodic refreshes stay in the same mode.
		GetOrderList(history);
		
	}
}
