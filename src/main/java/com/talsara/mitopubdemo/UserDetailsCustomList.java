/*
 * Adapts a fixed array of prebuilt UserDetails rows to a list; the count comes from menuItemNames,
 * so items must be at least as long as that array.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class UserDetailsCustomList extends ArrayAdapter<String>
{
	
	private MainActivity mainActivity;
	private UserDetails[] items;

	public UserDetailsCustomList(MainActivity mainActivity, UserDetails[] userDetailsItems, String[] menuItemNames)
	{
		super(mainActivity, R.layout.item, menuItemNames);
		this.mainActivity = mainActivity;
		this.items = userDetailsItems;
	}

	/**
	 * Ignores convertView and returns the prebuilt view at this index, with a minimum height read
	 * from mainActivity.salesReport on each call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Ensure that every view contains a fixed Total Height Value from the Main Activity 
		int itemHeight = this.mainActivity.salesReport.GetItemHeight();
		items[position].GetView().setMinimumHeight(itemHeight);
		
		return items[position].GetView();
	}
}
