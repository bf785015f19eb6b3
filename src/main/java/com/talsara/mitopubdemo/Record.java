/*
 * Shows invoice strings in a list with a sort button and opens the receipt screen for a tapped
 * invoice. The sort button flips an order flag and asks the activity to re-sort its invoice list
 * and insert it again, which reaches this list through InsertInvoices. Tapping a row passes the
 * row's text to the activity as the invoice id before switching screens. Reset restores the flag
 * and empties the list.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class Record 
{
	// This is the Main Activity
	private MainActivity mainActivity;
	
	// This is the Main View
	private View mainView;
	
	private Button recordSortButton;
	
	private ListView recordListView;
	
	/**
	 * Starts true, so the first tap on the sort button switches to SortingDisorderInvoiceList.
	 */
	private boolean order = true;
	
	private ArrayAdapter invoiceList;
	
	public Record(MainActivity activity)
	{	
		mainActivity = activity;
		mainView = mainActivity.getLayoutInflater().inflate(R.layout.record, null);
		recordSortButton = (Button) mainView.findViewById(R.id.record_SortButton);
		recordListView = (ListView) mainView.findViewById(R.id.record_ItemList);
		recordSortButton.setOnClickListener(onClickListener);
		recordListView.setOnItemClickListener(onItemClickListener);
	}

	public void InsertInvoices(String[] invoices)
	{
		// An ArrayAdapter built from a resource alone needs that layout's root to be a TextView,
		// which the click handler's cast also relies on.
		invoiceList = new ArrayAdapter<String>(mainActivity, R.layout.btdevice);
		for(int i = 0; i < invoices.length; i++)
		{
			invoiceList.add(invoices[i]);
		}
		recordListView.setAdapter(invoiceList);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(v == recordSortButton)
			{
				order = !order;
				
				if(order)
					mainActivity.SortingInvoiceList();
				else
					mainActivity.SortingDisorderInvoiceList();
				// Runs after either sort, so the list is refilled in the new order.
				mainActivity.InsertInvoiceList();
			}
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// The row's displayed text is used directly as the invoice id.
			TextView textView = (TextView)view;
			String invoiceId = textView.getText().toString();
			
			mainActivity.SetReceipt(invoiceId);
			
			mainActivity.SetScreen(MainActivity.SCREEN.RECEIPT);
		}
	};
	
	public void Reset()
	{
		// Clears the old adapter before detaching it, and skips the clear when no invoices were
		// ever inserted.
		order = true;
		if(invoiceList != null)
			invoiceList.clear();
		recordListView.setAdapter(null);
	}
	
    public View GetView()
	{
		return mainView;
	}
}
