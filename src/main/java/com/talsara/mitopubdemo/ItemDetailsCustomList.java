/*
 * Adapter for ItemDetails rows whose row count comes from the string array, giving each row a
 * minimum height taken from the activity's sales report.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class ItemDetailsCustomList extends ArrayAdapter<String>
{
    // Variable
    private ItemDetails[] items;

    // Object
    private MainActivity mainActivity;

    // Public
    public ItemDetailsCustomList(MainActivity _mainActivity, ItemDetails[] _items, String[] name)
    {
        super(_mainActivity, R.layout.item, name);

        mainActivity = _mainActivity;
        items = _items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // Read on every call, so a changed item height takes effect as rows are drawn;
        // mainActivity.salesReport must already be set. The recycled view is ignored and the
        // stored row returned.
        int height = mainActivity.salesReport.GetItemHeight();
        items[position].GetView().setMinimumHeight(height);
        return items[position].GetView();
    }
}
