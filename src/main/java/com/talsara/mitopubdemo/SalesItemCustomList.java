/*
 * Adapts an array of prebuilt SalesItem rows to a list; the names array only sets the adapter's
 * count.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class SalesItemCustomList extends ArrayAdapter<String> {
    private MainActivity mainActivity;
    private SalesItem[] salesItems;

    public SalesItemCustomList(MainActivity ma, SalesItem[] newItems, String[] names) {
        super(ma, R.layout.insertitem, names);

        mainActivity = ma;
        salesItems =  newItems;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The position indexes salesItems directly, so it needs at least as many items as names;
        // every returned row is raised to the height salesList reports.
        int height = mainActivity.salesList.GetItemHeight();
        salesItems[position].GetView().setMinimumHeight(height);

        return salesItems[position].GetView();
    }
}
