/*
 * ArrayAdapter that serves prebuilt KitchenItem views as rows; the name array only sets the row
 * count.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class KitchenCustomList extends ArrayAdapter<String>
{
	private KitchenItem[] items;
	
	private MainActivity mainActivity;
	
	
	public KitchenCustomList(MainActivity activity, KitchenItem[] itemList, String[] name)
	{
		super(activity, R.layout.item, name);
		
		mainActivity = activity;
		
		items = itemList;
	}
	
	/**
	 * Ignores the recycled view and returns items[place]'s own view, given a minimum height by
	 * kitchenList.
	 */
	@Override
	public View getView(int place, View Layout, ViewGroup parent)
	{
		int itemHeight = mainActivity.kitchenList.GetItemHeight();
		
		items[place].GetView().setMinimumHeight(itemHeight);
		
		return items[place].GetView();
	}
}
