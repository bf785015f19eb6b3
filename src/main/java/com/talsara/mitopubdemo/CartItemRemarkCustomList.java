package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class CartItemRemarkCustomList extends ArrayAdapter<String> {

	private MainActivity mainActivity;
	private CartItemRemarkItem[] items;

	public CartItemRemarkCustomList(MainActivity mainActivity, CartItemRemarkItem[] items, String[] name) {
		super(mainActivity, R.layout.singletext, name);
		this.mainActivity = mainActivity;
		this.items = items;
	}

	/**
	 * Returns the item's own view and ignores convertView, so items must cover every position of
	 * name.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return items[position].GetView();
	}
}
