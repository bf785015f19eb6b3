/*
 * Runs a dialog for moving items of an order onto another invoice. SetData stores the table and
 * order, and GetMoveInvoiceList fetches the order's invoices into a spinner, with an extra "SELECT
 * WAITER" entry mapped to 0. Picking a spinner entry calls GetSelectedInvoiceDetails, which shows
 * the waiter list for 0 and otherwise requests that invoice's items and payment types. The OK
 * button calls MoveReceiptItem, which posts the checked item with the table, invoice, payment type
 * and order, then refreshes the order cart when the server reports success. Each network callback
 * hops to the UI thread before touching the maps and views shared with the listeners.
 */
package com.talsara.mitopubdemo;

import android.app.Dialog;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptSelection 
{		
	// This is the Main Activity
	private MainActivity mainActivity;
	
	// This is the Main View
	private View mainView;
	
	// UI Elements
	private TextView receiptSelectionTitleText;
	
	private TextView receiptSelectionReceiptText;
	private ReceiptCustomList receiptCustomList;
	private Spinner receiptSelectionReceiptSpinner;
	
	private ListView receiptSelectionReceiptItemList;
	private ReceiptCustomList2 receiptCustomList2;
	
	private LinearLayout receiptSelectionOkButton;
	private TextView receiptSelectionOkButtonText;
		
	private TextView receiptSelectionPaymentTypeText;
	private PaymentTypeCustomList paymentTypeCustomList;
	private Spinner receiptSelectionPaymentTypeSpinner;
	
	// This is the Dialog for the ReceiptSelection
	private Dialog receiptSelectionDialog;
	
	// Data for the activity
	private Map<String, Integer> invoiceList;
	/**
	 * Payment type name to server id; the spinner shows the names, and MoveReceiptItem maps the
	 * chosen name back to its id.
	 */
	private Map<String, Integer> paymentTypeList;
	/**
	 * Rows keyed "name#id", so a sort by key orders them by name, and two items with the same name
	 * but different ids stay separate.
	 */
	private Map<String, ReceiptItem> receiptItemList;
	/**
	 * Waiter id to name, supplied by UpdateWaiterItemList and listed when the invoice selected has
	 * id 0.
	 */
	private Map<Integer, String> waiterList;
	
	/**
	 * Both stay 0 until SetData and return to 0 in Clear; they are sent with each request.
	 */
	private int tableId = 0;
	private int orderId = 0;
	
	public ReceiptSelection(MainActivity activity)
	{
		mainActivity = activity;
		
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.receiptselection, null);
		
		receiptSelectionTitleText = (TextView)mainView.findViewById(R.id.receiptSelection_Title);
		receiptSelectionTitleText = Utilities.SetFont(mainActivity, receiptSelectionTitleText, mainActivity.futuraLTMediumTypeFace);
		
		receiptSelectionReceiptText = (TextView)mainView.findViewById(R.id.receiptSelection_ReceiptText);
		receiptSelectionReceiptText = Utilities.SetFont(mainActivity, receiptSelectionReceiptText, mainActivity.futuraLTMediumTypeFace);
		receiptSelectionReceiptSpinner = (Spinner) mainView.findViewById(R.id.receiptSelection_ReceiptList);
		
		receiptSelectionReceiptItemList = (ListView) mainView.findViewById(R.id.receiptSelection_ReceiptItemList);
		
		receiptSelectionOkButton = (LinearLayout)mainView.findViewById(R.id.receiptSelection_OKButton);
		receiptSelectionOkButtonText = (TextView)mainView.findViewById(R.id.receiptSelection_OKButtonText);
		receiptSelectionOkButtonText = Utilities.SetFont(mainActivity, receiptSelectionOkButtonText, mainActivity.futuraLTMediumTypeFace);
			
		receiptSelectionPaymentTypeText = (TextView)mainView.findViewById(R.id.receiptSelection_PaymentTypeText);
		receiptSelectionPaymentTypeText = Utilities.SetFont(mainActivity, receiptSelectionPaymentTypeText, mainActivity.futuraLTMediumTypeFace);
		receiptSelectionPaymentTypeSpinner = (Spinner)mainView.findViewById(R.id.receiptSelection_PaymentTypeList);
		
		// The listener fields are declared further down, but Java runs every field initializer
		// before the constructor body, so they are non-null here.
		receiptSelectionOkButton.setOnClickListener(onClickListener);
		
		receiptSelectionReceiptSpinner.setOnItemSelectedListener(onItemSelectedListener);
		
	
		invoiceList = new HashMap<String, Integer>();
		paymentTypeList = new HashMap<String, Integer>();
		receiptItemList = new HashMap<String, ReceiptItem>();
		waiterList = new HashMap<Integer, String>();
		
		receiptSelectionDialog = new Dialog(mainActivity);
		receiptSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainView.setLayoutParams(Utilities.MATCHPARENTPARAMS);
		receiptSelectionDialog.setContentView(mainView);
		receiptSelectionDialog.setCanceledOnTouchOutside(true);
		
		UpdateLayout();
		
		// The dialog stays hidden until Show(true).
		receiptSelectionDialog.hide();
	}
	
public void UpdateLayout()
{
	Window dialogWindow = receiptSelectionDialog.getWindow();
	// Half the screen width by two thirds of its height; for example, 1280 by 900 gives 640 by
	// 600.
	int width = Utilities.SCREENWIDTH / 2;
	int height = Utilities.SCREENHEIGHT * 2 / 3;
	dialogWindow.setLayout(width, height);
}

public void Show(boolean show)
{
	if(show)
		receiptSelectionDialog.show();
	else
		receiptSelectionDialog.hide();
}

public void SetData(int table, int order)
{
	tableId = table;
	orderId = order;
}

/**
 * The loading prompt opened here is closed by getMoveInvoiceListCallBack on both success and
 * error.
 */
public void GetMoveInvoiceList()
{
	Utilities.PromptLoading(mainActivity, true);
	
	mainActivity.networkConnection.SetMethodName("getMoveInvoiceList");
	// The connection belongs to the activity, so each request here sets its method name and clears
	// the parameters before adding its own.
	mainActivity.networkConnection.ClearParams();
	mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
	mainActivity.networkConnection.AddParams("password", mainActivity.password);
	mainActivity.networkConnection.AddParams("orderId", "" + orderId);
	mainActivity.networkConnection.PostResult(getMoveInvoiceListCallBack);
}

protected NetworkResultCallBack getMoveInvoiceListCallBack = new NetworkResultCallBack() 
{
	@Override
	public void Callback(final String result) 
	{
		mainActivity.runOnUiThread(new Runnable() 
		{	
			@Override
			public void run() 
			{	
				JSONObject jsonObject = null;
				
				String errorMessage = "";
				
				try 
				{
					// A null or empty reply is treated as a failure and gets the generic message.
					if (result != null && !result.equals(""))
					{
						jsonObject = new JSONObject(result);
						
						Utilities.Debug("result:" + result);
						
						// A result of 0 means success; any other value shows the server's
						// errorMessage instead.
						if (jsonObject.getInt("result") == 0)
						{
							invoiceList.clear();
							
							JSONArray jsonInvoiceArray = jsonObject.getJSONArray("invoice");
							JSONObject jsonInvoiceObject;
							
							for(int i = 0; i < jsonInvoiceArray.length(); i++)
							{
								jsonInvoiceObject = jsonInvoiceArray.getJSONObject(i);

								// Maps each invoice's display "id" string to its numeric
								// invoiceId. A repeated display string keeps only the last
								// invoiceId.
								invoiceList.put(jsonInvoiceObject.getString("id"), jsonInvoiceObject.getInt("invoiceId"));
							}
							
							// The 0 value is what GetSelectedInvoiceDetails checks to show waiters
							// rather than asking the server for invoice items.
							invoiceList.put("SELECT WAITER", 0);
							
							UpdateInvoiceList();
							// Selects the last entry of the list as sorted by UpdateInvoiceList.
							receiptSelectionReceiptSpinner.setSelection(invoiceList.size() - 1);
						}
						else
							errorMessage = jsonObject.getString("errorMessage");
					}
					else
						errorMessage = "Failed to retrieve details";
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					
					errorMessage = "Failed to retrieve details";
				}
				
				if (!errorMessage.equals(""))
					Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK");
				
				// Sits outside the try, so the loading prompt closes whether parsing succeeded,
				// failed or threw.
				Utilities.PromptLoading(mainActivity, false);
			}
		});
	}
};

public void UpdateWaiterItemList(Map<Integer, String> waiterItemList)
{
	waiterList = waiterItemList;
}

/**
 * Replaces the spinner adapter with a new one built from the sorted keys; an empty map detaches
 * the adapter.
 */
public void UpdateInvoiceList()
{
	if(invoiceList.size() > 0)
	{
		invoiceList = Utilities.SortByKeys(invoiceList);
		
		String[] invoiceString = new String[invoiceList.size()];
		invoiceList.keySet().toArray(invoiceString);	
		
		receiptCustomList = new ReceiptCustomList(mainActivity, invoiceString, invoiceString);
		receiptSelectionReceiptSpinner.setAdapter(receiptCustomList);
		receiptCustomList.notifyDataSetChanged();
	}
	else
		receiptSelectionReceiptSpinner.setAdapter(null);
}

protected AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener()
{
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		int invoiceId = 0;
		
		try
		{
			// A missing selection or an unknown key makes the unboxing throw, which the catch
			// turns into invoiceId 0, the same path as "SELECT WAITER".
			invoiceId = invoiceList.get(receiptSelectionReceiptSpinner.getSelectedItem().toString());
		}
		catch (Exception e) 
		{
			// Falls back to 0 when no invoice matches the selection
		}
			
		GetSelectedInvoiceDetails(invoiceId);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	
	}
};

public void GetSelectedInvoiceDetails(int invoiceId)
{
	// Id 0 fills the list locally from waiterList, with no network call.
	if(invoiceId == 0)
	{
		Utilities.Debug("waiterList " + waiterList);
		
		// When no waiter list was supplied, the previous rows and payment types are left as they
		// were.
		if(waiterList!= null)
		{
			ClearItemList();
			
			for(Map.Entry<Integer, String> entry : waiterList.entrySet())
			{
				Utilities.Debug("entry " + entry.getKey() + ":" + entry.getValue());
				InsertItem(entry.getKey(), entry.getValue());
			}
			
			// Waiter rows have no payment types, so clearing the map makes UpdatePaymentTypeList
			// detach the spinner's adapter.
			paymentTypeList.clear();
			UpdatePaymentTypeList();
			
			UpdateListView();
			
			Utilities.Debug("UpdateListView ");
		}
	}
	else
	{
		// No loading prompt is shown for this request, and its callback does not close one.
		mainActivity.networkConnection.SetMethodName("getMoveInvoiceItem");
		mainActivity.networkConnection.ClearParams();
		mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
		mainActivity.networkConnection.AddParams("password", mainActivity.password);
		mainActivity.networkConnection.AddParams("invoiceId", "" + invoiceId);
		mainActivity.networkConnection.AddParams("orderId", "" + orderId);
		mainActivity.networkConnection.PostResult(getMoveInvoiceItemCallBack);
	}
}

protected NetworkResultCallBack getMoveInvoiceItemCallBack = new NetworkResultCallBack() 
{
	@Override
	public void Callback(final String result) 
	{
		mainActivity.runOnUiThread(new Runnable() 
		{	
			@Override
			public void run() 
			{	
				JSONObject jsonObject = null;
				
				String errorMessage = "";
				
				try 
				{
					if (result != null && !result.equals(""))
					{
						jsonObject = new JSONObject(result);
						
						Utilities.Debug("result:" + result);
						
						if (jsonObject.getInt("result") == 0)
						{
							// Old rows are destroyed only after a successful reply, so a failed
							// reply keeps the list shown before.
							ClearItemList();
							
							JSONArray jsonItemArray = jsonObject.getJSONArray("item");
							JSONObject jsonItemObject;
							
							for(int i = 0; i < jsonItemArray.length(); i++)
							{
								jsonItemObject = jsonItemArray.getJSONObject(i);

								InsertItem(jsonItemObject.getInt("id"), jsonItemObject.getString("name"));
							}
							
							paymentTypeList.clear();
							
							JSONArray jsonPaymentTypeArray = jsonObject.getJSONArray("paymentType");
							JSONObject jsonPaymentTypeObject;
							
							for(int i = 0; i < jsonPaymentTypeArray.length(); i++)
							{
								jsonPaymentTypeObject = jsonPaymentTypeArray.getJSONObject(i);
								
								paymentTypeList.put(jsonPaymentTypeObject.getString("name"), jsonPaymentTypeObject.getInt("id"));
							}
							
							UpdatePaymentTypeList();
							UpdateListView();
						}
						else
							errorMessage = jsonObject.getString("errorMessage");
					}
					else
						errorMessage = "Failed to retrieve details";
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					
					errorMessage = "Failed to retrieve details";
				}
				
				if (!errorMessage.equals(""))
					Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", onClosePopUpListener);
			}
		});
	}
};

public void UpdatePaymentTypeList()
{
	if(paymentTypeList.size() > 0)
	{
		// Same rebuild as UpdateInvoiceList: sort by name, then give the spinner a new adapter
		// built from the names.
		paymentTypeList = Utilities.SortByKeys(paymentTypeList);
		
		String[] paymentTypeString = new String[paymentTypeList.size()];
		paymentTypeList.keySet().toArray(paymentTypeString);	
		
		paymentTypeCustomList = new PaymentTypeCustomList(mainActivity, paymentTypeString, paymentTypeString);
		receiptSelectionPaymentTypeSpinner.setAdapter(paymentTypeCustomList);
		paymentTypeCustomList.notifyDataSetChanged();
	}
	else
		receiptSelectionPaymentTypeSpinner.setAdapter(null);
}

/**
 * Each row's view references are dropped before the map is emptied. UpdateListView must follow to
 * take the old views off the list.
 */
public void ClearItemList()
{
	for(ReceiptItem item : receiptItemList.values())
	{
		item.Destroy();
	}
	receiptItemList.clear();
}

/**
 * A name and id already present replace the earlier row in the map.
 */
public void InsertItem(int id, String name)
{
	ReceiptItem receiptItem = new ReceiptItem(mainActivity, onCheckedChangeListener);
	receiptItem.SetData(id, name);
		
	// For example, name "Soup" with id 12 gives key "Soup#12".
	receiptItemList.put(name + "#" + id, receiptItem);
}

/**
 * Aims at about six rows per visible list height; for example, a 600 pixel list gives 100 pixel
 * rows. Before the list is laid out, getHeight is 0, so rows get no minimum height.
 */
public int GetItemHeight()
{	
	return (receiptSelectionReceiptItemList.getHeight() / 6);
}

public void UpdateListView()
{	
	if(receiptItemList.size() > 0)
	{
		// SortByKeys returns the map that is kept, so the values loop below walks the rows in that
		// map's order.
		receiptItemList = Utilities.SortByKeys(receiptItemList);
		
		String[] receiptItemString = new String[receiptItemList.size()];
		
		int i = 0;

		ReceiptItem[] array = new ReceiptItem[receiptItemList.size()];
		
		for(ReceiptItem item : receiptItemList.values())
		{
			// Fills two parallel arrays in the same order, so position i in the adapter is both
			// the view and the name of the same row.
			array[i] = item;
			
			receiptItemString[i] = array[i].GetText();
			i++;
		}
		
		// Saving and restoring the list state around the adapter swap keeps the scroll position
		// when rows are rebuilt.
		Parcelable state = receiptSelectionReceiptItemList.onSaveInstanceState();
		
		receiptCustomList2 = new ReceiptCustomList2(mainActivity, array, receiptItemString, GetItemHeight());
		receiptSelectionReceiptItemList.setAdapter(receiptCustomList2);
		receiptCustomList2.notifyDataSetChanged();
		
		receiptSelectionReceiptItemList.onRestoreInstanceState(state);
	}
	else
		receiptSelectionReceiptItemList.setAdapter(null);
}

/**
 * Keeps at most one item checked: the toggled box keeps its state and every other box is cleared.
 * The nested listener calls stop because an unchecked box changes no other box.
 */
protected CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() 
{
	@Override
	public void onCheckedChanged(CompoundButton button, boolean check) 
	{
		if(!check)
			return;
		
		for(ReceiptItem item : receiptItemList.values())
		{
			if(item.GetCheckBox() == button)
				item.SetCheck(check);
			else
				item.SetCheck(false);
		}
	}
}; 

/**
 * Returns false for an empty list, which MoveReceiptItem uses to reject a move with nothing
 * checked.
 */
public boolean HasItemChecked()
{
	for(ReceiptItem item : receiptItemList.values())
	{
		if(item.IsChecked())
			return true;
	}
	return false;
}

/**
 * Joins the ids of checked rows with commas in map order; for example, checked ids 12 and 15 give
 * "12,15", and none gives "".
 */
public String GetCheckedItem()
{
	String returnResult = "";
	
	for(ReceiptItem item : receiptItemList.values())
	{
		if(item.IsChecked())
		{			
			if(!returnResult.equals(""))
				returnResult += ",";
			returnResult += item.GetId();
		}
	}
	
	return returnResult;
}

public void MoveReceiptItem()
{	
	int paymentType = 0;
	
	try
	{
		paymentType = paymentTypeList.get(receiptSelectionPaymentTypeSpinner.getSelectedItem().toString());
	}
	catch (Exception e) 
	{
		// Falls back to 0 when no payment type is selected
	}
	
	// The dialog is hidden before the check below, so the error alert's close handler can bring it
	// back with Show(true).
	Show(false);
	
	int invoice = 0;
	
	try
	{
		invoice = invoiceList.get(receiptSelectionReceiptSpinner.getSelectedItem().toString());
	}
	catch (Exception e) 
	{
		// Falls back to 0 when no invoice is selected
	}
	
	if(!HasItemChecked())
	{
		Utilities.PromptAlert(mainActivity, "Error", "Please choose at least one item", "OK", onClosePopUpListener);
		return;
	}
	
	Utilities.PromptLoading(mainActivity, true);
	
	mainActivity.networkConnection.SetMethodName("moveInvoiceItem");
	mainActivity.networkConnection.ClearParams();
	mainActivity.networkConnection.AddParams("userName", mainActivity.userName);
	mainActivity.networkConnection.AddParams("password", mainActivity.password);
	mainActivity.networkConnection.AddParams("tableId", "" + tableId);
	mainActivity.networkConnection.AddParams("invoiceId", "" + invoice);
	// Because onCheckedChangeListener keeps at most one row checked, this is normally a single id.
	mainActivity.networkConnection.AddParams("itemId", GetCheckedItem());
	mainActivity.networkConnection.AddParams("paymentType", "" + paymentType);
	mainActivity.networkConnection.AddParams("orderId", "" + orderId);
	mainActivity.networkConnection.PostResult(moveInvoiceItemCallBack);
}

/**
 * Shared by every error alert here, so dismissing any error reopens the selection dialog.
 */
protected View.OnClickListener onClosePopUpListener = new View.OnClickListener() 
{
	@Override
	public void onClick(View v) 
	{
		Show(true);
	}
};

protected NetworkResultCallBack moveInvoiceItemCallBack = new NetworkResultCallBack() 
{
	@Override
	public void Callback(final String result) 
	{
		mainActivity.runOnUiThread(new Runnable() 
		{	
			@Override
			public void run() 
			{	
				JSONObject jsonObject = null;
				
				String errorMessage = "";
				
				try 
				{
					if (result != null && !result.equals(""))
					{
						jsonObject = new JSONObject(result);
						
						Utilities.Debug("result:" + result);
						
						// Only a successful move refreshes the order cart; the dialog stays hidden
						// because the alert is shown only on error.
						if (jsonObject.getInt("result") == 0)
							mainActivity.orderCart.UpdateList();
						else
							errorMessage = jsonObject.getString("errorMessage");
					}
					else
						errorMessage = "Failed to move invoice item";
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					
					errorMessage = "Failed to move invoice item";
				}
				
				if (!errorMessage.equals(""))
					Utilities.PromptAlert(mainActivity, "Error", errorMessage, "OK", onClosePopUpListener);
				
				// Closes the loading prompt opened in MoveReceiptItem, on success and on error
				// alike.
				Utilities.PromptLoading(mainActivity, false);
			}
		});
	}
};

protected View.OnClickListener onClickListener = new View.OnClickListener()
{
	@Override
	public void onClick(View v) 
	{
		MoveReceiptItem();
	}
};

/**
 * With the map now empty, UpdateListView detaches the list's adapter; the invoice and payment
 * spinners keep their contents.
 */
public void Clear()
{
	tableId = 0;
	orderId = 0;
	
	ClearItemList();
	UpdateListView();
}
}
