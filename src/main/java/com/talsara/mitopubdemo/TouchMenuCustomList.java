/*
 * Adapter whose names array sets the row count, while each row is the prebuilt view of the
 * matching TouchMenuItem.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class TouchMenuCustomList extends ArrayAdapter<String> {
	private MainActivity mainActivity;
	private TouchMenuItem[] items;

	public TouchMenuCustomList(MainActivity activity, TouchMenuItem[] items,
			String[] name) {
		super(activity, R.layout.item, name);
		mainActivity = activity;
		this.items = items;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The recycled view is ignored; each row gets the order menu's current item height as its
		// minimum.
		int itemHeight = mainActivity.orderMenu.GetItemHeight();
		items[position].GetView().setMinimumHeight(itemHeight);
		return items[position].GetView();
	}
}
