/*
 * Inflates the receipt layout, fills its date, cashier, invoice and item views through InsertData,
 * and builds the plain-text receipt at the same time. The print button sends the company logo,
 * that text and a full cut to the shared printer on MainActivity, in that order. InsertData must
 * run before the button is used so that receiptText holds the composed receipt.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class Receipt {
	private View mainView;
	private MainActivity mainActivity;
	/**
	 * Day-month-year with dashes, used both on screen and in the printed text.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");  
	SimpleDateFormat timeFormat = new SimpleDateFormat("");
	
	private TextView receiptDateTextView;
	private TextView receiptCashierTextView;
	private TextView receiptInvoiceIdTextView;
	private ListView receiptItemListListView;
	private Button receiptPrintButton;
	
	private String receiptText = "";
	
	public Receipt (MainActivity t_mainActivity) {
		mainActivity = t_mainActivity;
		// Inflated without a parent; GetView hands the view to the caller to attach.
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.receipt, null);		
		receiptDateTextView = (TextView) mainView.findViewById(R.id.receipt_Date);
		receiptCashierTextView = (TextView) mainView.findViewById(R.id.receipt_CashierName);
		receiptInvoiceIdTextView = (TextView) mainView.findViewById(R.id.receipt_InvoiceID);
		receiptItemListListView = (ListView) mainView.findViewById(R.id.receipt_ItemList);
		receiptPrintButton = (Button) mainView.findViewById(R.id.receipt_PrintButton);
		receiptPrintButton.setOnClickListener(onClickListener);
	}
	
	/**
	 * The cashier view is set before GenerateReceiptText runs, because the receipt text reads the
	 * cashier name back from that view.
	 */
	public void InsertData(Date actionDateTime, String cashierName, String invoiceId, double totalPrice, Map<String, Item> t_ItemList) {		
		receiptDateTextView.setText(dateFormat.format(actionDateTime) + " " + timeFormat.format(actionDateTime));
		receiptCashierTextView.setText(cashierName);
		receiptInvoiceIdTextView.setText(invoiceId);
		UpdateList(t_ItemList);
		GenerateReceiptText(invoiceId, actionDateTime, totalPrice, t_ItemList);
	}
	
	/**
	 * Names and items are paired by position, so the key and value arrays must come out in
	 * matching order; an empty map removes the adapter so the list shows nothing.
	 */
	public void UpdateList(Map<String, Item> t_ItemList) {		
		if (t_ItemList.size() > 0) {
			String[] itemName = new String[t_ItemList.size()];
	    Item[] itemDisp = new Item[t_ItemList.size()];
	    t_ItemList.keySet().toArray(itemName);
	    t_ItemList.values().toArray(itemDisp);
	    ItemCustomList adapter = new ItemCustomList(mainActivity, itemDisp, itemName);
	    receiptItemListListView.setAdapter(adapter);        
	    adapter.notifyDataSetChanged();
		}
		else {			
			receiptItemListListView.setAdapter(null);
		}
	}
	
	/**
	 * Rebuilds receiptText from scratch: header lines, each item's own printText, and a total line
	 * indented by a tab plus 24 spaces and then "$" with the rounded total. The footer ends with
	 * nine newlines that advance the paper before the cut sent by PrintReceipt.
	 */
	public void GenerateReceiptText(String invoiceId, Date actionDateTime, double totalPrice, Map<String, Item> t_ItemList) {
		receiptText = "Mito" + '\n'; 
		receiptText += ""; 
		receiptText += "Date :" + dateFormat.format(actionDateTime) + " " + timeFormat.format(actionDateTime) + '\n'; 
		receiptText += "Cashier: " + receiptCashierTextView.getText() + '\n'; 
		receiptText += "Invoice No: " + invoiceId + '\n';
		receiptText += ""; 
		for (Item item: t_ItemList.values()) {
			receiptText += item.printText();
		}
		receiptText += ""; 
		String space = "	";
		for (int i=0; i<24; i++) {
			space += " ";
		}
		space += "$" + Utilities.RoundTwoDecimals(totalPrice);
		receiptText += space + '\n';
		receiptText += "";  		
		receiptText += "www.demo-shop.example" + '\n';
		receiptText += "12 Level 3, Sample Building," + '\n';
		receiptText += "Main Road, Central District," + '\n';
		receiptText += '\n';		
		receiptText += '\n';
		receiptText += '\n';
		receiptText += '\n';
		receiptText += '\n';
		receiptText += '\n';
		receiptText += '\n';
		receiptText += '\n';
		receiptText += '\n';
	}
	
	/**
	 * Uses the non-caching printer calls, so on either path the logo, text and cut are each sent
	 * as soon as they are called.
	 */
	public void PrintReceipt() {		
		mainActivity.printer.PrintImage(mainActivity.companyLogo);
		mainActivity.printer.PrintText(receiptText);
		mainActivity.printer.FullCutPaper();
	}
	
	public View GetView() {
		return mainView;
	}

	/**
	 * Only the print button is handled here; clicks from any other view are ignored.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {						
      if (v == receiptPrintButton) {
      	PrintReceipt();
      }
		}
	};
}
