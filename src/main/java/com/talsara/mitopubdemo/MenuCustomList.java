/*
 * Adapts prebuilt MenuItem views to a list: the string array only sets the row count, and each row
 * returns the MenuItem view at that position, ignoring recycled views, so items needs at least as
 * many entries.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class MenuCustomList extends ArrayAdapter<String> {
	private MainActivity mainActivity;
	private MenuItem[] items;
	
	public MenuCustomList(MainActivity mainActivity, MenuItem[] items, String[] orderMenuItemList){
		super(mainActivity, R.layout.item, orderMenuItemList);
		this.mainActivity = mainActivity;
		this.items = items;
	}
	
	@Override
	public View getView(int position, View saleOrderGrid, ViewGroup parent){
		int height = mainActivity.orderMenu.GetItemHeight();
		items[position].GetView().setMinimumHeight(height);
		return items[position].GetView();
	}
}
