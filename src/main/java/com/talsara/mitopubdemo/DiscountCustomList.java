/*
 * Array adapter that shows prebuilt discount item views, one per position of the string array.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class DiscountCustomList extends ArrayAdapter<String> {
	private DiscountItem[] discountItems;	
	private MainActivity mainActivity;
	
	public DiscountCustomList(MainActivity targetActivity,DiscountItem[] items,String[] elements) {
		super(targetActivity, R.layout.insertitem,elements);
		mainActivity = targetActivity;
		discountItems = items;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and each item's own view is returned, so items needs at least as
		// many entries as elements.
		int itemHeight = mainActivity.discountList.GetItemHeight();
		discountItems[position].GetView().setMinimumHeight(itemHeight);
		return discountItems[position].GetView();
	}
}
