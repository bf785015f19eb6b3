/*
 * Shows an array of prebuilt HoldItem views as list rows. The name array only sets the adapter's
 * row count, and each row returns its item's own view, stretched to a shared minimum height.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class HoldCustomList extends ArrayAdapter<String> 
{
	private MainActivity mainActivity;
	private HoldItem[] holdItems;
	
	// constructor
	public HoldCustomList(MainActivity activity, HoldItem[] items, String[] name)
	{
		super(activity, R.layout.insertitem, name);
		mainActivity = activity;			// assign main activity
		holdItems = items;					// assign items
	}
	
	// get view
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// The height is read again on every call, so rows follow the current value from home.
		int height = mainActivity.home.GetHoldItemHeight();
		holdItems[position].GetView().setMinimumHeight(height);
		return holdItems[position].GetView();		
	}
}
