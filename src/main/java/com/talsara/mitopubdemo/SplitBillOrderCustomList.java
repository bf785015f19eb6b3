/*
 * List adapter that hands out prebuilt SplitBillOrderItem row views; the name array only supplies
 * the count and must match items in length and order.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class SplitBillOrderCustomList extends ArrayAdapter<String> {
	
	private MainActivity mainActivity;
	private SplitBillOrderItem[] items;	
	private int itemHeight;

	// Constructor
	public SplitBillOrderCustomList(MainActivity mainActivity, SplitBillOrderItem[] items, String[] name, int itemHeight) 
	{
		super(mainActivity, R.layout.item, name);		
		this.mainActivity = mainActivity;
		this.items = items;
		this.itemHeight = itemHeight;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored because each row owns its view; an itemHeight of 0 sets no
		// minimum.
		items[position].GetView().setMinimumHeight(itemHeight);		
		return items[position].GetView();
	};
}
