/*
 * Feeds a prebuilt array of EmployeeDetailsItem rows to a ListView. The name array only sets the
 * row count for the base ArrayAdapter. getView ignores convertView and returns each item's own
 * view, resizing it on every call.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class EmployeeDetailsItemCustomList extends ArrayAdapter<String> 
{
	private MainActivity mainActivity;
	private EmployeeDetailsItem[] items;
	private int height;
	
	public EmployeeDetailsItemCustomList(MainActivity activity, EmployeeDetailsItem[] items, String[] name, int height) 
	{
		super(activity, R.layout.employeedetailsitem, name);
		mainActivity = activity;
		this.items = items;
		this.height = height;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// position indexes items, so items must be at least as long as the name array given to
		// super.
		items[position].GetView().setMinimumHeight(height);
		return items[position].GetView();
	}
}
