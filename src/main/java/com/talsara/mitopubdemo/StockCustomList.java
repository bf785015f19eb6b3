/*
 * Shows a fixed array of StockItem objects as list rows, returning each item's own prebuilt view
 * instead of inflating one; the name array sets the row count, so stockItems must be at least as
 * long.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class StockCustomList extends ArrayAdapter<String> {

	private MainActivity mainActivity;
	private StockItem[] stockItems;

	public StockCustomList(MainActivity mainActivity, StockItem[] stockItems, String[] name) {
		super(mainActivity, R.layout.stockitem, name);
		this.mainActivity = mainActivity;
		this.stockItems = stockItems;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Height is read from the activity's item list on every call.
		int height = mainActivity.itemList.GetItemHeight();
		stockItems[position].GetView().setMinimumHeight(height);
		return stockItems[position].GetView();
	}

}
