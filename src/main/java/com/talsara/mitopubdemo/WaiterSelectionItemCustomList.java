/*
 * Adapter that hands out prebuilt WaiterSelectionItem row views instead of inflating rows; the
 * name array only sets the row count.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class WaiterSelectionItemCustomList extends ArrayAdapter<String>
{
    private MainActivity mainActivity;

    private WaiterSelectionItem[] items;

    private int height;

    public WaiterSelectionItemCustomList(MainActivity activity, WaiterSelectionItem[] items, String[] name, int height)
    {
        super(activity, R.layout.waiterselection_item, name);

        mainActivity = activity;
        this.items = items;
        this.height = height;
    }

    /**
     * convertView is ignored, so each position returns its own item view, with its minimum height
     * set to the given row height.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        items[position].GetView().setMinimumHeight(height);
        return items[position].GetView();
    }
}
