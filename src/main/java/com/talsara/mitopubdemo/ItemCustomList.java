/*
 * Adapter that shows prebuilt Item rows in a list: the string array sets the row count, and each
 * position returns that Item's own view.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class ItemCustomList extends ArrayAdapter<String>
{
    // Variable
    private Item[] items;

    // Public
    public ItemCustomList(MainActivity _mainActivity, Item[] _items, String[] name)
    {
        super(_mainActivity, R.layout.item, name);

        items = _items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // The recycled view is ignored; items needs at least as many entries as the name array, or
        // this index goes out of range.
        return items[position].GetView();
    }
}
