/*
 * Adapts a fixed array of prebuilt UserAccountItem rows to a list; ArrayAdapter counts rows from
 * menuItemNames, so userAccountItems must be at least as long as that array.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class UserAccountItemCustomList extends ArrayAdapter<String>
{
	
	private MainActivity mainActivity;
	private UserAccountItem[] userAccountItems;

	public UserAccountItemCustomList(MainActivity mainActivity, UserAccountItem[] userAccountItems, String[] menuItemNames)
	{
		super(mainActivity, R.layout.useraccountitem, menuItemNames);
		this.mainActivity = mainActivity;
		this.userAccountItems = userAccountItems;
	}

	/**
	 * Ignores convertView and returns the prebuilt view for each position; the height is read on
	 * every call, so a changed height applies when the row is next bound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Ensure that every view contains a fixed  Height Value from the Main Activity 
		int itemHeight = mainActivity.userAccount.GetItemHeight();
		userAccountItems[position].GetView().setMinimumHeight(itemHeight);
		
		return userAccountItems[position].GetView();
	}
}
