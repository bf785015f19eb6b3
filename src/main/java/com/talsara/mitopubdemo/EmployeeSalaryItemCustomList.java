/*
 * Feeds prebuilt salary rows to a list: the ids array sets the item count, and each position
 * returns the matching row view from items with a minimum height applied.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class EmployeeSalaryItemCustomList extends ArrayAdapter<String> 
{
	private EmployeeSalaryItem[] items;
	private MainActivity mainActivity;
	private int height;
	
	public EmployeeSalaryItemCustomList(MainActivity activity, EmployeeSalaryItem[] myItems, String[] ids, int height1) 
	{
	    super(activity, R.layout.employeesalaryitem, ids);
	    mainActivity = activity;
	    items = myItems;
	    height = height1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// The convertView argument is ignored because each row keeps its own view; items must be
		// at least as long as ids, or this index throws.
		items[position].GetView().setMinimumHeight( height);
		return items[position].GetView();
	}
}
