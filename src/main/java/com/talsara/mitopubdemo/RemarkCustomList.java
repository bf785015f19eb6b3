/*
 * Adapter that hands out prebuilt remark rows instead of inflating new ones. Each row is stretched
 * to the item height shared through the activity's product-insert screen.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class RemarkCustomList extends ArrayAdapter<String>
{
	private MainActivity mainActivity;
	private RemarkItem[] items;
	
	public RemarkCustomList(MainActivity mainActivity, RemarkItem[] items, String[] itemArray)
	{
		super(mainActivity, R.layout.singletext, itemArray);
		this.mainActivity = mainActivity;
		this.items = items;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		//Set item height
		int itemHeight = mainActivity.insertProduct.customItem.GetItemHeight();
		// The string array passed to the superclass sets the row count, so items needs at least
		// that many entries. convertView is ignored, and each call returns the same view object
		// for a position.
		items[position].GetView().setMinimumHeight(itemHeight);
		
		return items[position].GetView();
	}
}
