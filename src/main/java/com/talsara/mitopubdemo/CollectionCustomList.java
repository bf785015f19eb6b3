package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Adapter whose rows are prebuilt CollectionItem views. The titles array only sets the row count,
 * so items needs at least as many entries.
 */
public class CollectionCustomList extends ArrayAdapter<String> 
{
	private MainActivity mainActivity;
	private CollectionItem[] items;

	public CollectionCustomList(MainActivity mainActivity, CollectionItem[] itemDisplays, String[] titlesParam) 
	{
		super(mainActivity, R.layout.item, titlesParam);
		
		this.mainActivity = mainActivity;
		items = itemDisplays;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{	
		// Use the list's item height as the minimum row height
		int itemHeight = mainActivity.collectionList.GetItemHeight();
		// The recycled view is ignored, and each position always returns its own stored view.
		items[position].GetView().setMinimumHeight(itemHeight);
		
		return items[position].GetView();
	} // public View getView(int position, View view, ViewGroup parent)
}
