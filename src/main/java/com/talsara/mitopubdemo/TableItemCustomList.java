/*
 * Adapter that gives a list view the prebuilt TableItem views instead of inflating rows. The
 * string array only sets the row count, and each position maps to the same index in the items
 * array.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class TableItemCustomList extends ArrayAdapter<String>{

	private TableItem[] items;
	private MainActivity mainActivity;
	
	public TableItemCustomList(MainActivity ma, TableItem[] values, String[] name) 
	{
		super(ma, R.layout.tableitem, name);		
		mainActivity = ma;
		items = values;
	}
	
	public TableItem[] GetItems()
	{
		return items;
	}
	
	public TableItem GetItem(int index)
	{
		TableItem item = null;
		
		if(index < items.length)
			item = items[index];
		
		return item;
	}	
	 
    @Override
    public View getView(int position, View view, ViewGroup parent) {		
    	return items[position].GetView();
    }
}
