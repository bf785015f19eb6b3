/*
 * Serves each SubCategory's prebuilt view as its row, ignoring convertView, with a minimum height
 * fixed at construction.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class SubCategoryCustomList extends ArrayAdapter<String> {

	private MainActivity mainActivity;
	private SubCategory[] items;
	private int height;

	public SubCategoryCustomList(MainActivity mainActivity, SubCategory[] items, String[] name, int height) {
		// The name array sets the row count, so items must have at least that many entries.
		super(mainActivity, R.layout.insertitem, name);
		this.mainActivity = mainActivity;
		this.items = items;
		this.height = height;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		items[position].GetView().setMinimumHeight(height);
		return items[position].GetView();
	}

}
