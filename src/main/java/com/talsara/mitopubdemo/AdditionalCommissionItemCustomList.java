/*
 * Adapter that shows prebuilt row views: the name array only supplies the count, and getView
 * ignores any recycled view and returns the row's own view with a minimum height.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class AdditionalCommissionItemCustomList extends ArrayAdapter<String> 
{
	private MainActivity mainActivity;
	private AdditionalCommissionItem[] items;
	private int height;

	public AdditionalCommissionItemCustomList(MainActivity _mainActivity, AdditionalCommissionItem[] _items, String[] _itemNameList, int _height) 
	{
		super(_mainActivity, R.layout.additionalcommission_item, _itemNameList);
		mainActivity = _mainActivity;
		items = _items;

		height = _height;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) 
	{	
		// The items array must be at least as long as the name array, since positions come from
		// the names.
		items[position].GetView().setMinimumHeight(height);
		return items[position].GetView();
	}
}
