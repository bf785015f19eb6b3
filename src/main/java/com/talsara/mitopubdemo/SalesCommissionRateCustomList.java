package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Adapter over prebuilt rows. names only sets the row count, so items must be at least as long.
 * convertView is never reused.
 */
public class SalesCommissionRateCustomList extends ArrayAdapter<String> {
	private MainActivity mainActivity;
	private SalesCommissionRate[] items;
	private int height;
	
	public SalesCommissionRateCustomList(MainActivity context, SalesCommissionRate[] items, String[] names, int height) {
	    super(context, R.layout.salescommissionrate, names);
	    this.mainActivity = context;
	    this.items = items;
	    this.height = height;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		items[position].GetView().setMinimumHeight(height);
		return items[position].GetView();
	}
}
