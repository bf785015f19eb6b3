/*
 * Array adapter that returns prebuilt ItemPriceItem views by position instead of inflating rows,
 * giving each the supplied minimum height; the numbers array only sets the row count.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class ItemPriceItemCustomList extends ArrayAdapter<String> {
	private MainActivity mainActivity;
	private ItemPriceItem[] items;
	private int height;
	
	public ItemPriceItemCustomList(MainActivity context, ItemPriceItem[] items, String[] numbers, int height) {
	    super(context, R.layout.itempriceitem, numbers);
	    this.mainActivity = context;
	    this.items = items;
	    this.height = height;
	}
	
	/**
	 * convertView is ignored and each position gets the same view object every time, so numbers
	 * must not have more entries than items.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		items[position].GetView().setMinimumHeight(height);
		return items[position].GetView();
	}
}
