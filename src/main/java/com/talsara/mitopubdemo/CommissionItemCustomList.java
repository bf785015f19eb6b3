/*
 * Adapts an array of prebuilt SalaryTierItem rows to a list. ArrayAdapter sizes the list from the
 * name array, so that array must be as long as items.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class CommissionItemCustomList extends ArrayAdapter<String> {
	private MainActivity mainActivity;

	private SalaryTierItem[] items;

	private int height;

	public CommissionItemCustomList(MainActivity mainActivity,
			SalaryTierItem[] items, String[] name, int height) {
		super(mainActivity, R.layout.salarytier_item, name);

		this.mainActivity = mainActivity;
		this.items = items;
		this.height = height;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored: each position returns its own prebuilt view after its minimum
		// height is raised to height.
		items[position].GetView().setMinimumHeight(height);
		return items[position].GetView();
	}
}
