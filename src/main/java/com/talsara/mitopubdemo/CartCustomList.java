/*
 * Adapts an array of prebuilt CartItem rows to a list: each position returns that item's own view,
 * given the cart's current minimum row height, while the name strings only fix the row count.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class CartCustomList extends ArrayAdapter<String> {

	private MainActivity mainActivity;
	private CartItem[] cartItems;

	public CartCustomList(MainActivity mainActivity, CartItem[] cartItems, String[] name) {
		super(mainActivity, R.layout.cartitem, name);
		this.mainActivity = mainActivity;
		this.cartItems = cartItems;
	}

	/**
	 * convertView is ignored, so cartItems needs an entry for every index of name.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		int h = mainActivity.cart.GetItemHeight();
		cartItems[position].GetView().setMinimumHeight(h);

		return cartItems[position].GetView();
	}
}
