/*
 * Adapts prebuilt BranchItem rows to a list, using itemID only for the row count and returning
 * each item's own view.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class BranchCustomList2 extends ArrayAdapter<String>
{
	private MainActivity mainActivity;
	private BranchItem[] items;
	
	public BranchCustomList2(final MainActivity mainActivity,final BranchItem[] items,final String[] itemID) 
	{
        super(mainActivity, R.layout.singletext, itemID);
        this.mainActivity = mainActivity;
        this.items = items;
	}
	
	public View getView(int position,View view,ViewGroup parent)
	{
    	int height = mainActivity.userAccount.customUserAccount.GetItemHeight();
    	// Ignores the recycled view; items must cover every index of itemID.
    	items[position].GetView().setMinimumHeight(height);
    	
		return items[position].GetView();
	}
}
