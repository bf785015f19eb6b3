/*
 * Feeds a grid with pre-built TouchCategoryItem views: the names only give the adapter its count,
 * while getView ignores convertView and returns the item's own view after setting its minimum
 * height.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class TouchCategoryCustomList extends ArrayAdapter<String> {
	private MainActivity mainActivity;
	private TouchCategoryItem[] items;
	private int height;

	public TouchCategoryCustomList(MainActivity activity,
			TouchCategoryItem[] items, String[] name, int height) {
		super(activity, R.layout.item, name);

		mainActivity = activity;
		this.items = items;

		this.height = height;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		items[position].GetView().setMinimumHeight(height);

		return items[position].GetView();
	}

}
