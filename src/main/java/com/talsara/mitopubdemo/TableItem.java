/*
 * Shows and edits one table row, or a takeaway packing row when the packing flag is true, and
 * keeps it in step with the server. The constructor inflates one of two layouts, and the
 * non-packing methods check packingOrder because in packing mode their widget fields stay null.
 * Each server call goes through the activity's shared networkConnection: set the method name,
 * clear the params, add the params, then post. Each reply arrives in a NetworkResultCallBack that
 * moves to the UI thread, treats a "result" of 0 as success, updates the cached fields and tells
 * the owner through TableItemCallBack. Focusing an edit field blanks it, and losing focus or
 * clicking a control commits the typed value.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance backs one list row. Its id is the key for every request it sends.
 */
public class TableItem {
	private int id;
	private String name;
	/**
	 * Holds the last count the server confirmed. Typed values are compared with it so that an
	 * unchanged count is not sent again.
	 */
	private int noOfPerson;
	private boolean occupied;
	private int noOfBabyChair;
	private String customerName;
	/**
	 * True while one of the three edit fields has focus. onClickListener reads it so that the text
	 * being edited is committed before a click is acted on.
	 */
	private boolean onFocused;
	
	private MainActivity mainActivity;
	/**
	 * May be null. Every use checks it first.
	 */
	private TableItemCallBack tableItemCallBack;

	private boolean packingOrder;
	private TextView tableItemNameTextView;
	private TextView tableItemNameText;
	private EditText tableItemCustomerNameText;
	private EditText tableItemNoOfPersonText;	
	private TextView tableItemNoOfPersonTextView;
	private EditText tableItemNoOfBabyChairText;
	private TextView tableItemNoOfBabyChairTextView;
	private ImageView tableItemSwapTable;	
	private LinearLayout tableItemSwapTableButton;
	private ImageView tableItemClearTable;
	private LinearLayout tableItemClearTableButton;
	private LinearLayout tableItemPackButton;
	private TextView tableItemPackingTextView;
	private LinearLayout tableItemBackgroundView;

	/**
	 * Keyed by the string form of each item view's hash code. It exists only in packing mode.
	 */
	private Map<String, UnpaidPackingOrderItem> unpaidPackingOrderList;
	public UnpaidPackingOrder unpaidPackingOrder;
	
	private View mainView;
	
	/**
	 * In packing mode, only the pack button, the map and the popup are created, so the table
	 * widgets stay null.
	 */
	public TableItem(MainActivity ma, boolean packing)
	{
		mainActivity = ma;
		packingOrder = packing;
				
		if(!packing)
		{
			// The layout is inflated with no parent, so the list row size comes from UpdateView.
			mainView = mainActivity.getLayoutInflater().inflate(R.layout.tableitem, null);
			tableItemBackgroundView = (LinearLayout)mainView.findViewById(R.id.tableItem_Background);
			tableItemNameTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.tableItem_Name), mainActivity.futuraLTMediumTypeFace);
			tableItemNameText = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.tableItem_NameText), mainActivity.futuraLTMediumTypeFace);	
			tableItemCustomerNameText = Utilities.SetFont(mainActivity, (EditText)mainView.findViewById(R.id.tableItem_CustomerName), mainActivity.futuraLTMediumTypeFace);
			tableItemNoOfPersonText = Utilities.SetFont(mainActivity, (EditText)mainView.findViewById(R.id.tableItem_NoOfPerson), mainActivity.futuraLTMediumTypeFace);
			tableItemNoOfPersonTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.tableItem_NoOfPersonText), mainActivity.futuraLTMediumTypeFace);
			tableItemNoOfBabyChairText = Utilities.SetFont(mainActivity, (EditText)mainView.findViewById(R.id.tableItem_NoOfBabyChair), mainActivity.futuraLTMediumTypeFace);
			tableItemNoOfBabyChairTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.tableItem_NoOfBabyChairText), mainActivity.futuraLTMediumTypeFace);
			tableItemSwapTable = (ImageView)mainView.findViewById(R.id.tableItem_SwapTable);
			tableItemSwapTableButton = (LinearLayout)mainView.findViewById(R.id.tableItem_SwapTableButton);
			tableItemClearTable = (ImageView)mainView.findViewById(R.id.tableItem_ClearTable);
			tableItemClearTableButton = (LinearLayout)mainView.findViewById(R.id.tableItem_ClearTableButton);
			
			mainView.setOnClickListener(onClickListener);
			tableItemSwapTableButton.setOnClickListener(onClickListener);
			tableItemClearTableButton.setOnClickListener(onClickListener);
			tableItemNoOfPersonText.setOnFocusChangeListener(onFocusChangeListener);
			tableItemNoOfBabyChairText.setOnFocusChangeListener(onFocusChangeListener);
			tableItemCustomerNameText.setOnFocusChangeListener(onFocusChangeListener);
			
			// A new row starts with both buttons enabled and shows the "2" drawables.
			EnableButton(true);
		}
		else
		{
			mainView = mainActivity.getLayoutInflater().inflate(R.layout.packingtableitem, null);
			tableItemPackButton = (LinearLayout)mainView.findViewById(R.id.packingTableItem_PackButton);
			tableItemPackingTextView = Utilities.SetFont(mainActivity, (TextView)mainView.findViewById(R.id.packingTableItem_Packing), mainActivity.futuraLTMediumTypeFace);			

			tableItemPackButton.setOnClickListener(onClickListener);					
			
			unpaidPackingOrderList = new HashMap<String, UnpaidPackingOrderItem>();
			unpaidPackingOrder = new UnpaidPackingOrder(mainActivity);
		}
	}
	
	public void SetCallBack(TableItemCallBack callback)
	{
		tableItemCallBack = callback;
	}
	
	/**
	 * In packing mode only the id is stored. For example, SetData(5, "T5", 3, true, 1, name) shows
	 * "3" persons, "1" chair and the occupied style.
	 */
	public void SetData(int tableId, String tableName, int noOfCusotmer, boolean ocp, int numberOfBabyChair, String cusotmerName)
	{	
		id = tableId;
		
		if(!packingOrder)
		{
			name = tableName;
			noOfPerson = noOfCusotmer;
			occupied = ocp;
			noOfBabyChair = numberOfBabyChair;
			customerName = cusotmerName;
			tableItemNameText.setText(tableName);
			// Joining with "" turns the number into text, because TextView.setText(int) would
			// treat an int as a string resource id.
			tableItemNoOfPersonText.setText("" + noOfCusotmer);
			tableItemNoOfBabyChairText.setText("" + numberOfBabyChair);
			tableItemCustomerNameText.setText(cusotmerName);
			EnableTable(ocp);
		}
	}
	
	/**
	 * The flag means occupied: true gives the occupied label on blue, and false gives the empty
	 * label on light red.
	 */
	public void EnableTable(boolean enabled)
	{
		if(!packingOrder)
		{
			tableItemNameTextView.setText(enabled ? mainActivity.getString(R.string.occupied) : mainActivity.getString(R.string.empty));
			tableItemBackgroundView.setBackgroundColor(enabled ? ColorManager.BLUE : ColorManager.LIGHT_RED);
		}
	}
	
	public void EnableButton(boolean enabled)
	{
		if(!packingOrder)
		{
			tableItemSwapTable.setImageResource(enabled ? R.drawable.swap_table_button2 : R.drawable.swap_table_button);
			tableItemClearTable.setImageResource(enabled ? R.drawable.clear_table_button2 : R.drawable.clear_table_button);
			tableItemSwapTableButton.setEnabled(enabled);
			tableItemClearTableButton.setEnabled(enabled);
		}
	}
	
	/**
	 * Sets the height in pixels as AbsListView layout params, the type a view returned from an
	 * adapter row needs.
	 */
	public void UpdateView(int height)
	{
		mainView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
	}
	
	public int GetId()
	{
		return id;
	}
	
	/**
	 * Shows the loading prompt, which clearTableCallBack closes whatever the reply is.
	 */
	public void ClearTable()
	{
		if(!packingOrder)
		{
			Utilities.PromptLoading(mainActivity, true);
			mainActivity.networkConnection.SetMethodName("clearTable");
			// Drops parameters left on the shared connection by the previous request so they are
			// not sent with this one.
			mainActivity.networkConnection.ClearParams();
			mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
			mainActivity.networkConnection.AddParams("password", mainActivity.password);
			mainActivity.networkConnection.AddParams("tableId", id + "");
			mainActivity.networkConnection.PostResult(clearTableCallBack);  
		}
	}
	
	/**
	 * "Yes" runs clearTableDialogListener, which calls ClearTable. "No" has no listener.
	 */
	public void ClearTableConfirmation()
	{
		Utilities.PromptDialog(mainActivity, "Confirmation", "Clear Table " + name + "?", "Yes", "No", clearTableDialogListener, null);
	}
	
	/**
	 * Use only on a packing-mode item, because the reply handler fills unpaidPackingOrderList,
	 * which exists only in that mode.
	 */
	public void GetUnpaidPackingOrderList()
	{
		Utilities.PromptLoading(mainActivity, true);
		mainActivity.networkConnection.SetMethodName("getUnpaidPackingOrder");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.PostResult(getUnpaidPackingOrderListCallBack);  
	}
	
	/**
	 * Destroys each item before emptying the map, so no item outlives its entry.
	 */
	public void ClearUnpaidPackingOrderItemList()
	{
		for(UnpaidPackingOrderItem item : unpaidPackingOrderList.values())
			item.Destroy();
		
		unpaidPackingOrderList.clear();
	}
	
	/**
	 * Shows no loading prompt. noOfBabyChair changes only when the server's reply succeeds.
	 */
	public void UpdateTableBabyChairNo(int noOfBabyChair)
	{
		mainActivity.networkConnection.SetMethodName("updateTableBabyChairNo");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("tableId", id + "");
		mainActivity.networkConnection.AddParams("noOfBabyChair", noOfBabyChair + "");
		mainActivity.networkConnection.PostResult(updateTableBabyChairNoCallBack);  
	}
	
	public void UpdateTablePersonNo(int noOfPerson)
	{
		mainActivity.networkConnection.SetMethodName("updateTablePersonNo");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("tableId", id + "");
		mainActivity.networkConnection.AddParams("noOfPerson", noOfPerson + "");
		mainActivity.networkConnection.PostResult(updateTablePersonNoCallBack);  
	}
	
	/**
	 * Unlike the two count updates, this stores the name locally before the request is sent. A
	 * successful reply then overwrites it with the server's value.
	 */
	public void UpdateTableCustomerName(String name)
	{
		customerName = name;
		mainActivity.networkConnection.SetMethodName("updateTableCustomerName");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("tableId", id + "");
		mainActivity.networkConnection.AddParams("customerName", name + "");
		mainActivity.networkConnection.PostResult(updateTableCustomerNameCallBack); 
	}
	
	/**
	 * Drops the view references and leaves the packing fields alone. Call it only when the row is
	 * discarded, since later widget calls would hit nulls.
	 */
	public void Destroy()
	{
		tableItemNameTextView = null;
		tableItemNameText = null;	
		tableItemNoOfPersonTextView = null;	
		tableItemCustomerNameText = null;
		tableItemNoOfPersonText = null;
		tableItemNoOfPersonTextView = null;
		tableItemNoOfBabyChairText = null;
		tableItemNoOfBabyChairTextView = null;
		tableItemSwapTable = null;
		tableItemSwapTableButton = null;
		tableItemClearTable = null;
		tableItemBackgroundView = null;
		tableItemClearTableButton = null;
		mainView = null;
	}
	
	public View GetView()
	{
		return mainView;
	}
	
	/**
	 * Posts its work to the UI thread because it changes widgets. A null or empty reply and a JSON
	 * error both give the generic message, while a non-zero result shows the server's
	 * "errorMessage".
	 */
	protected NetworkResultCallBack clearTableCallBack = new NetworkResultCallBack() {
		
		@Override
		public void Callback(final String result) 
		{
			mainActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String error = "";
					
					if(result != null && !result.equals(""))
					{
						try 
						{   
							JSONObject jObject = new JSONObject(result);
							
							// getInt throws JSONException when "result" is missing, which sends
							// control to the catch block.
							if(jObject != null && jObject.getInt("result") == 0)
							{
								// The person and baby chair counts are reset in both the field
								// and the text.
								noOfPerson = 0;
								noOfBabyChair = 0;
								tableItemNoOfPersonText.setText("0");
								// Shows the table as empty: the empty label on light red.
								EnableTable(false);
								
								tableItemNoOfBabyChairText.setText("0");
								
								// Lets the owner refresh the list after the clear succeeds.
								if(tableItemCallBack != null)
									tableItemCallBack.UpdateViewList();								
							}	
							else			
								error = jObject.getString("errorMessage");	
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
							
							error =  "Failed to clear the table";
						}
					}
					else
						error =  "Failed to clear the table";
						
					// An empty error string means the clear succeeded, so no alert is shown.
					if(!error.equals(""))
						Utilities.PromptAlert(mainActivity, "Error", error, "OK"); 
						
					Utilities.PromptLoading(mainActivity, false);
				}
			});					
		}
	};
	
	protected View.OnClickListener clearTableDialogListener = new View.OnClickListener() 
	{ 					
		@Override
		public void onClick(View v) 
		{
			ClearTable();
		}
	};
	
	/**
	 * Shared by the row view, the swap and clear buttons, and the pack button. Which one was
	 * pressed is decided by comparing v to each of them.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			if(!packingOrder)
			{
				// Commit any pending edit before acting on the click
				if(onFocused)
				{
					// The person count is sent only when it parses to 0 or more and differs
					// from the stored count, as on focus loss.
					String value = tableItemNoOfPersonText.getText().toString();
					
					if(!value.equals(""))
					{
						// A parse failure leaves the sentinel -1, which fails the check below. For
						// example, "abc" sends nothing, and "4" with a stored 2 sends 4.
						int numberOfPerson = -1;
						try {
							numberOfPerson = Integer.parseInt(value);
						} catch (Exception e) {}
						
						if(numberOfPerson >= 0 && noOfPerson != numberOfPerson)
							UpdateTablePersonNo(numberOfPerson);
					}
					
					value = tableItemNoOfBabyChairText.getText().toString();
					
					if(!value.equals(""))
					{
						int numberOfChair = -1;
						try {
							numberOfChair = Integer.parseInt(value);
						} catch (Exception e) {}
						
						if(numberOfChair >= 0 && noOfBabyChair != numberOfChair)
							UpdateTableBabyChairNo(numberOfChair);
					}
					else
						tableItemNoOfBabyChairText.setText(noOfBabyChair + "");
					
					String name = tableItemCustomerNameText.getText().toString();
					
					// Any non-empty name is sent, even when it has not changed.
					if(!name.equals(""))
						UpdateTableCustomerName(name);
				}
				
				// A tap on the row opens the order menu for this table and passes the cached
				// customer name.
				if(v == mainView)
				{
					mainActivity.SetScreen(MainActivity.SCREEN.ORDERMENU);
					mainActivity.orderCart.GetOrderCartList(id);
					mainActivity.orderCart.UpdateCustomerName(customerName);
				}
				else if(v == tableItemClearTableButton)
					ClearTableConfirmation();
				else if(v == tableItemSwapTableButton)
				{
					// The swap itself is left to the owner, which gets this table's id.
					if(tableItemCallBack != null)
						tableItemCallBack.SwapTable(id);
				}
			}
			else
			{
				if(v == tableItemPackButton)
					GetUnpaidPackingOrderList();
			}
		}
	};
	
	/**
	 * On success the item list is rebuilt. If the reply's "orderId" array has entries, the popup
	 * lists them together with the order-0 item. If the array is empty, the order menu opens for
	 * order 0 instead. For example, [12, 15] shows three items (0, 12 and 15), and [] goes
	 * straight to the menu.
	 */
	protected NetworkResultCallBack getUnpaidPackingOrderListCallBack = new NetworkResultCallBack() {
		
		@Override
		public void Callback(final String result) 
		{
			mainActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String error = "";
					
					Utilities.Debug("result:" + result);
					
					if(result != null && !result.equals(""))
					{
						try 
						{   
							JSONObject jObject = new JSONObject(result);
							
							if(jObject != null && jObject.getInt("result") == 0)
							{
								// The old items are destroyed before new ones are added, so
								// repeated presses do not pile up entries.
								ClearUnpaidPackingOrderItemList();
								// Entry with order id 0 comes first, ahead of the unpaid orders
								UnpaidPackingOrderItem wAUPOI = new UnpaidPackingOrderItem(mainActivity);
								wAUPOI.SetData(0);
								unpaidPackingOrderList.put(wAUPOI.GetView().hashCode() + "", wAUPOI);									
								
								// A missing "orderId" key throws JSONException and gives the
								// generic failure message.
								JSONArray orderIdArray = jObject.getJSONArray("orderId");
								
								if(orderIdArray.length() > 0)
								{
									for(int i = 0; i < orderIdArray.length(); i ++)
									{
										UnpaidPackingOrderItem poi = new UnpaidPackingOrderItem(mainActivity);
										poi.SetData(orderIdArray.getInt(i));
										unpaidPackingOrderList.put(poi.GetView().hashCode() + "", poi);
									}
																	
									unpaidPackingOrder.UpdateUnpaidPackingList(unpaidPackingOrderList);
									unpaidPackingOrder.Show(true);
								}
								else
								{
									mainActivity.SetScreen(MainActivity.SCREEN.ORDERMENU);
									mainActivity.orderCart.GetOrderCartList(0);
								}
							}	
							else			
								error = jObject.getString("errorMessage");	
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
							
							error =  "Failed to get unpaid packing order list";
						}
					}
					else
						error =  "Failed to get unpaid packing order list";
						
					if(!error.equals(""))
						Utilities.PromptAlert(mainActivity, "Error", error, "OK"); 
						
					// Closes the loading prompt that GetUnpaidPackingOrderList opened, on every
					// path.
					Utilities.PromptLoading(mainActivity, false);
				}
			});					
		}
	};	
	
	/**
	 * Opens and closes no loading prompt, to match UpdateTableBabyChairNo. The text field is not
	 * rewritten here; only the cached count changes.
	 */
	protected NetworkResultCallBack updateTableBabyChairNoCallBack = new NetworkResultCallBack() {
		
		@Override
		public void Callback(final String result) 
		{
			mainActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String error = "";
					
					Utilities.Debug("result:" + result);
					
					if(result != null && !result.equals(""))
					{
						try 
						{   
							JSONObject jObject = new JSONObject(result);
							
							if(jObject != null && jObject.getInt("result") == 0)
							{
								// The confirmed chair count is read from the reply's
								// "noOfBabyChair" key.
								noOfBabyChair = jObject.getInt("noOfBabyChair");
								
								if(tableItemCallBack != null)
									tableItemCallBack.UpdateViewList();
							}	
							else			
								error = jObject.getString("errorMessage");	
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
							 
							error =  "Failed to update no of person";
						}
					}
					else
						error =  "Failed to update no of person";
						
					if(!error.equals(""))
						Utilities.PromptAlert(mainActivity, "Error", error, "OK"); 
				}
			});					
		}
	};
	
	protected NetworkResultCallBack updateTablePersonNoCallBack = new NetworkResultCallBack() {
		
		@Override
		public void Callback(final String result) 
		{
			mainActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String error = "";
					
					Utilities.Debug("result:" + result);
					
					if(result != null && !result.equals(""))
					{
						try 
						{   
							JSONObject jObject = new JSONObject(result);
							
							if(jObject != null && jObject.getInt("result") == 0)
							{
								// The confirmed person count comes from the reply's "noOfPerson"
								// key, so later edits compare against the server's value.
								noOfPerson = jObject.getInt("noOfPerson");
								
								if(tableItemCallBack != null)
									tableItemCallBack.UpdateViewList();
							}	
							else			
								error = jObject.getString("errorMessage");	
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
							 
							error =  "Failed to update no of person";
						}
					}
					else
						error =  "Failed to update no of person";
						
					if(!error.equals(""))
						Utilities.PromptAlert(mainActivity, "Error", error, "OK"); 
				}
			});					
		}
	};
	
	protected NetworkResultCallBack updateTableCustomerNameCallBack = new NetworkResultCallBack() {

		@Override
		public void Callback(final String result) 
		{
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String error = "";

					Utilities.Debug("result:" + result);

					if(result != null && !result.equals(""))
					{
						try 
						{   
							JSONObject jObject = new JSONObject(result);

							if(jObject != null && jObject.getInt("result") == 0)
							{
								// The server's "customerName" replaces the value
								// UpdateTableCustomerName stored before the request.
								customerName = jObject.getString("customerName");

								if(tableItemCallBack != null)
									tableItemCallBack.UpdateViewList();
							}	
							else			
								error = jObject.getString("errorMessage");	
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();

							error =  "Failed to update customer name";
						}
					}
					else
						error =  "Failed to update customer name";

					if(!error.equals(""))
						Utilities.PromptAlert(mainActivity, "Error", error, "OK"); 
				}
			});					
		}
	};
		
	/**
	 * Gaining focus blanks the field so the user types fresh. Losing focus commits the value. For
	 * example, with a stored person count of 3: focus gives "", leaving it empty restores "3",
	 * typing "5" sends 5, and typing "3" sends nothing.
	 */
	protected View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() 
	{
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) 
		{
			if(v == tableItemNoOfPersonText)
			{
				// onFocused follows the latest focus event from any of the three fields.
				onFocused = hasFocus;
				
				if(!hasFocus)
				{
					String value = tableItemNoOfPersonText.getText().toString();
					
					if(!value.equals(""))
					{
						int numberOfPerson = -1;
						try {
							numberOfPerson = Integer.parseInt(value);
						} catch (Exception e) {}
						
						if(numberOfPerson >= 0 && noOfPerson != numberOfPerson)
							UpdateTablePersonNo(numberOfPerson);
					}
					else
						tableItemNoOfPersonText.setText(noOfPerson + "");
				}
				else
					tableItemNoOfPersonText.setText("");
			}
			else if(v == tableItemNoOfBabyChairText)
			{
				onFocused = hasFocus;
				
				if(!hasFocus)
				{
					String value = tableItemNoOfBabyChairText.getText().toString();
					
					if(!value.equals(""))
					{
						int numberOfChair = -1;
						try {
							numberOfChair = Integer.parseInt(value);
						} catch (Exception e) {}
						
						if(numberOfChair >= 0 && noOfBabyChair != numberOfChair)
							UpdateTableBabyChairNo(numberOfChair);
					}
					else
						tableItemNoOfBabyChairText.setText(noOfBabyChair + "");
				}
				else
					tableItemNoOfBabyChairText.setText("");
			}
			else if(v == tableItemCustomerNameText)
			{
				onFocused = hasFocus;
				
				if(!hasFocus)
				{
					String name = tableItemCustomerNameText.getText().toString();
					
					// An empty name sends nothing and leaves the field blank.
					if(!name.equals(""))
						UpdateTableCustomerName(name);
				}
				else
					tableItemCustomerNameText.setText("");
			}
		} 
	};	
}
