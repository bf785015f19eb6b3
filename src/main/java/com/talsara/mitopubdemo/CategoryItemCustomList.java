/*
 * Adapter that returns prebuilt CategoryItem rows instead of inflating views; the string array
 * sets the row count.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class CategoryItemCustomList extends ArrayAdapter<String>{

	private MainActivity mainActivity;
	private CategoryItem[] items;
	private int height;
	public CategoryItemCustomList(MainActivity activity, CategoryItem[] categoryItems, String[] categoryString, int viewHeight) 
	{
		super(activity, R.layout.categoryitem, categoryString);
		mainActivity = activity;
		items = categoryItems;
		height = viewHeight;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// convertView is ignored. The items array must be at least as long as the strings passed
		// in, and each row gets the minimum height set here.
		items[position].GetView().setMinimumHeight(height);
		
		return items[position].GetView();
	}
}
