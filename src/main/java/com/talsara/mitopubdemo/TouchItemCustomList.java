/*
 * Adapts an array of prebuilt TouchItem cells for a grid. The name array only sets the adapter's
 * count, and getView returns each item's own view, never reusing convertView.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class TouchItemCustomList extends ArrayAdapter<String> {
	private MainActivity mainActivity;
	private TouchItem[] items;
	
	public TouchItemCustomList(MainActivity ma, TouchItem[] i, String[] name){
		super(ma, R.layout.touchitem, name);
		mainActivity = ma;
		items = i;
	}
	
	public TouchItem[] GetItems() {
		return items;
	}
	
	/**
	 * Returns null for any index at or past the end of the array.
	 */
	public TouchItem GetItem(int index){
		TouchItem item = null;
		if(index < items.length) {
			item = items[index];
		}
		
		return item;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		return items[position].GetView();
	}

}
