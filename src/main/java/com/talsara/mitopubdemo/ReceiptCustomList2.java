/*
 * Adapter whose rows are the views already built by the given ReceiptItem objects rather than rows
 * inflated from the layout, with the name array only supplying the adapter's item count.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class ReceiptCustomList2 extends ArrayAdapter<String>
{	
	private MainActivity mainActivity;
	
	private ReceiptItem[] items;
	
	private int height;
	
	public ReceiptCustomList2(MainActivity activity, ReceiptItem[] item_ids, String[] item_names, int item_height)
	{
		super(activity, R.layout.singletext, item_names);
		
		mainActivity = activity;
		
		items = item_ids;
		
		height = item_height;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Ignores convertView and returns the same view for a position each time, after giving it
		// at least the height passed in at construction.
		items[position].GetView().setMinimumHeight(height);
		
		return items[position].GetView();
	}
}
