/*
 * Runs a cashier screen that builds an order from a typed name, a price and a quantity from 1 to
 * 20, lists the order, and checks it out. Each added Item is stored in itemList, keyed by the hash
 * code string of its row view. The list adapter is rebuilt from that map after every change.
 * Tapping a row highlights it and records its key so Remove can delete it. CalculateTotal must run
 * before checkout, because GenerateReceiptText reads both totalPrice and the total label it sets.
 * Checkout records the invoice, opens the cash drawer, prints two receipts and then resets the
 * screen.
 */
package com.talsara.mitopubdemo;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CashierMenu {
	MainActivity mainActivity;
	View mainView;
	EditText cashierMenuItemName;
	EditText cashierMenuPrice;
	Spinner cashierMenuQuantity;
	String[] itemQuantity;
	Button cashierMenuAddButton;
	Button cashierMenuRemoveButton;
	Button cashierMenuCheckoutButton;
	ListView cashierMenuListView;
	TextView cashierMenuTotal;
	Map<String, Item> itemList;
	/**
	 * Key of the row last tapped in the list, matching an itemList key; empty means nothing is
	 * selected.
	 */
	String selectedViewId = "";
	String receiptText = "";
	/**
	 * Rounded total stored with the invoice; CalculateTotal keeps it in step with the total label.
	 */
	double totalPrice = 0;
	ItemCustomList itemCustomList;
	
	public CashierMenu(MainActivity activity)
	{
		mainActivity = activity;
		mainView = mainActivity.getLayoutInflater().inflate( R.layout.cashiermenu, null);
		cashierMenuItemName = (EditText)mainView.findViewById(R.id.cashierMenu_ItemName);
		cashierMenuPrice = (EditText)mainView.findViewById(R.id.cashierMenu_Price);
		cashierMenuQuantity = (Spinner)mainView.findViewById(R.id.cashierMenu_Quantity);
		cashierMenuAddButton = (Button)mainView.findViewById(R.id.cashierAddButton);
		cashierMenuRemoveButton = (Button)mainView.findViewById(R.id.cashierRemoveButton);
		cashierMenuCheckoutButton = (Button)mainView.findViewById(R.id.cashierCheckoutButton);
		cashierMenuListView = (ListView)mainView.findViewById(R.id.cashierMenu_ItemList);
		cashierMenuTotal = (TextView)mainView.findViewById(R.id.cashierMenu_Total);
		itemList = new HashMap<String, Item>();
		// Spinner choices are the strings "1" to "20", so position 0 selects quantity 1.
		itemQuantity = new String[20];
		for(int i=0;i<itemQuantity.length;i++)
		{
			itemQuantity[i] = (i+1) + "";
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item,itemQuantity);
		cashierMenuQuantity.setAdapter(adapter);
		
		cashierMenuAddButton.setOnClickListener(onClickListener);
		cashierMenuRemoveButton.setOnClickListener(onClickListener);
		cashierMenuCheckoutButton.setOnClickListener(onClickListener);
		cashierMenuListView.setOnItemClickListener(onItemClickListener);
		cashierMenuPrice.setOnFocusChangeListener(onFocusListener);
	}
	public String GetItemName()
	{
		return cashierMenuItemName.getText().toString();
	}
	public double GetPrice()
	{
		// Text that does not parse, such as an empty field, leaves the price at 0.
		String priceTxt = cashierMenuPrice.getText().toString();
		double price = 0;
		try
		{
			price = Utilities.RoundTwoDecimals(Double.parseDouble(priceTxt));
		}
		catch(Exception e)
		{
			
		}
		return price;
	}
	public int GetQuantity()
	{
		// The selected entry is one of the strings "1" to "20"; the catch only returns 0 if
		// parsing fails.
		String quantityTxt = cashierMenuQuantity.getSelectedItem().toString();
		int quantity = 0;
		
		try
		{
			quantity = Integer.parseInt(quantityTxt);
		}
		catch(Exception e)
		{
			
		}
		return quantity;
	}
	public void AddItem()
	{
		Item item;
		String itemName = GetItemName();
		int quantity = GetQuantity();
		double price = GetPrice();
		// Only the name is checked, so a zero price is still added.
		if(itemName.equals(""))
		{
			Toast.makeText(mainActivity, "Please insert item name!", Toast.LENGTH_LONG).show();
		}
		else
		{
			item = new Item(mainActivity, itemName, quantity, price);
			// New rows start white, the same colour the list click handler uses for rows that are
			// not selected.
			item.GetView().setBackgroundColor(Color.parseColor("#ffffff"));
			// Items are keyed by the hash code of their row view
			itemList.put(item.GetView().hashCode() + "", item);
			UpdateList();
		}
		
	}
	
	public void RemoveItem()
	{
		// The key must still be in the map; after removal the selection is cleared so a second
		// press does nothing.
		if(!selectedViewId.equals("") && itemList.containsKey(selectedViewId))
		{
			itemList.remove(selectedViewId);
			UpdateList();
			CalculateTotal();
			selectedViewId = "";
		}
	}
	
	public void UpdateList()
	{
		if(itemList.size() > 0)
		{
			String[] name = new String[itemList.size()];
			Item[] items = new Item[itemList.size()];
			// Keys and values are copied from the same unchanged HashMap, which iterates both in
			// the same order, so name[i] belongs to items[i].
			itemList.keySet().toArray(name);
			itemList.values().toArray(items);
			itemCustomList = new ItemCustomList(mainActivity, items, name);
			cashierMenuListView.setAdapter(itemCustomList);
			itemCustomList.notifyDataSetChanged();
		}
		else
		{
			// An empty order detaches the adapter so no stale rows stay on screen.
			cashierMenuListView.setAdapter(null);
		}
	}
	
	public void CheckoutItems()
	{
		if(itemList.size() > 0)
		{
			// The receipt text is built once and printed twice below, with a half cut between the
			// copies and a full cut after them.
			GenerateReceiptText();
			if(mainActivity.cashDrawer != null)
			{
				mainActivity.cashDrawer.OpenCashBox();
			}
			if(mainActivity.printer != null)
			{
				PrintReceipt();
				mainActivity.printer.HalfCutPaper();
				PrintReceipt();
				mainActivity.printer.FullCutPaper();
			}
		}
		else
		{
			Toast.makeText(mainActivity, "No items to print.", Toast.LENGTH_LONG).show();
		}
	}
	
	public void GenerateReceiptText()
	{
		Date date = Calendar.getInstance().getTime(); 
		String invoiceId = mainActivity.GetInvoice();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		// 12-hour clock with an AM/PM marker, for example 03:07:09PM.
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ssa");
		// The invoice is inserted before any text is built, using totalPrice from the last
		// CalculateTotal.
		mainActivity.InsertInvoice(invoiceId, date, "DemoCashier", totalPrice, itemList);
		
		receiptText = "Sample Pub\n";
		receiptText += "_______________________________________________\n";
		receiptText += "Date :" + dateFormat.format(date) + " " + timeFormat.format(date) + "\n";
		receiptText += "Cashier: DemoCashier\n";
		receiptText += "Invoice No: " + invoiceId + "\n";
		receiptText += "_______________________________________________\n";
		
		for(Item item: itemList.values())
		{
			receiptText += item.printText(); 
		}
		receiptText += "_______________________________________________\n";
		String temp = "\t";
		// The total line is a tab followed by 24 spaces and then the label text, for example
		// "$5.75".
		for(int i=0;i<24;i++)
		{
			temp += " ";
		}
		temp += cashierMenuTotal.getText().toString();
		receiptText += temp + "\n";
		receiptText += "_______________________________________________\n";
		receiptText += "www.shop.example\n";
		receiptText += "12 Example Street,\nSample District,\n";
		// Nine newlines follow the address at the end of the receipt.
		receiptText += "\n\n\n\n\n\n\n\n\n";
	}
	
	public void PrintReceipt()
	{
		Utilities.Debug("receiptText:" + receiptText);
		// This uses printer without a null check; CheckoutItems calls it only after checking
		// printer.
		mainActivity.printer.PrintImage(mainActivity.companyLogo);
		mainActivity.printer.PrintText(receiptText);
	}
	
	public void CalculateTotal()
	{
		// Sums each item's GetTotal(). For example, totals of 2.5 and 3.25 show "$5.75" and set
		// totalPrice to 5.75.
		float total = 0;
		for(Item item : itemList.values())
		{
			total += item.GetTotal();
		}
		cashierMenuTotal.setText("$"+ String.format("%.2f", total));
		totalPrice = Utilities.RoundTwoDecimals(total);
	}
	
	public void Clear()
	{
		selectedViewId = "";
		cashierMenuItemName.setText("");
		cashierMenuPrice.setText("0.00");
		// Back to position 0, which is quantity 1.
		cashierMenuQuantity.setSelection(0);
		cashierMenuItemName.clearFocus();
	}
	
	public void Reset()
	{
		receiptText = "";
		itemList.clear();
		UpdateList();
		Clear();
		// Run after clearing so the label reads "$0.00" and totalPrice returns to 0.
		CalculateTotal();
		cashierMenuRemoveButton.setEnabled(false);
	}
	
	public View GetView()
	{
		return mainView;
	}
	
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == cashierMenuAddButton)
			{
				AddItem();
				// The total is recalculated even when AddItem rejected an empty name; the form is
				// cleared in both cases.
				CalculateTotal();
				Clear();
				mainActivity.HideSoftKeyboard();
			}
			else if(v == cashierMenuCheckoutButton)
			{
				CheckoutItems();
				mainActivity.HideSoftKeyboard();
				// Reset runs even when checkout found no items and only showed a toast.
				Reset();
			}
			else if(v == cashierMenuRemoveButton)
			{
				RemoveItem();
			}
		}
	};
	private OnFocusChangeListener onFocusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(v == cashierMenuPrice)
			{
				if(hasFocus)
				{
					// The field is emptied on focus and refilled with "0.00" on blur if left
					// empty, so GetPrice never parses blank text after editing.
					cashierMenuPrice.setText("");
				}
				else
				{
					if(cashierMenuPrice.getText().toString().equals(""))
					{
						cashierMenuPrice.setText("0.00");
					}
				}
			}
			
		}
	};
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			for(Item item: itemList.values())
			{
				// Views are compared by identity. The matched row is highlighted and its hash code
				// string becomes the key RemoveItem looks up; every other row goes back to white.
				if(view == item.GetView())
				{
					selectedViewId = view.hashCode() + "";
					cashierMenuRemoveButton.setEnabled(true);
					item.GetView().setBackgroundColor(Color.parseColor("#608fbf"));
				}
				else
				{
					item.GetView().setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
			
		}
	};

}
