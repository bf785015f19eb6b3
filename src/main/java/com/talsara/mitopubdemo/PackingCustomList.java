/*
 * Adapter that keeps the name strings as ArrayAdapter data but draws each row with a prebuilt
 * PackingItem view, stretched to the item height from the global settings.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class PackingCustomList extends ArrayAdapter<String>{
	
	private final MainActivity mainActivity;
	private PackingItem[] items;
	
	//----------------------------------------------------------------------------------------------
	public PackingCustomList(MainActivity activity, PackingItem[] items, String[] name) {
		super(activity, R.layout.item, name);
	
		this.mainActivity = activity;
		this.items = items;
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The height is read on every call, so a changed setting takes effect on the next redraw.
		// convertView is ignored and the same PackingItem view is returned each time for a
		// position, so items needs at least as many entries as names.
		int itemHeight = this.mainActivity.globalSetting.GetItemHeight();
		this.items[position].GetView().setMinimumHeight(itemHeight);
		
		return this.items[position].GetView();
	}
	
}
