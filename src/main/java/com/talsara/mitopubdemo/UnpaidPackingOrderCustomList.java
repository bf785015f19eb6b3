package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * The names array only sets the count and must match items in length. getView ignores convertView
 * and returns each prebuilt item view.
 */
public class UnpaidPackingOrderCustomList extends ArrayAdapter<String>{

	private UnpaidPackingOrderItem [] items;
	private MainActivity mainActivity;

	/**
	 * This is constructor for this class
	 * @param activity
	 * @param item
	 * @param name
	 */
	public UnpaidPackingOrderCustomList(MainActivity activity, UnpaidPackingOrderItem [] item, String[] name) {
		super(activity, R.layout.touchitem, name);
		mainActivity = activity;
		items = item;
	}


	/**
	 * This function is used to get items
	 * @return items
	 */
	public UnpaidPackingOrderItem [] GetItems()
	{
		return items;
	}

	/**
	 * This function is used to get single item
	 * @param position
	 * @return item with given position
	 */
	public UnpaidPackingOrderItem GetItem(int position)
	{
		UnpaidPackingOrderItem item = null;
		// Positions past the end give null, while a negative position throws.
		if(position < items.length)
		{
			item = items[position];
		}
		return item;
	}	

	/**
	 * This function is used to get corresponding view with given position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return items[position].GetView();
	}
}
