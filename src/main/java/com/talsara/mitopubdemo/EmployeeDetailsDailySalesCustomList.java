/*
 * Array adapter that shows prebuilt daily sales item views, with names only as its backing data,
 * and gives each row the minimum height it was built with.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class EmployeeDetailsDailySalesCustomList extends ArrayAdapter<String> {
    private MainActivity mainActivity;
    private DailySalesItem[] items;
    private int height;

    public EmployeeDetailsDailySalesCustomList(MainActivity activity, DailySalesItem[] items, String[] name, int height) {
        super(activity, R.layout.dailysalesitem, name);
        mainActivity = activity;
        this.items = items;
        this.height = height;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = null;

        // Returns the item's own view and never uses the recycled view passed in.
        items[position].GetView().setMinimumHeight(height);
        v = items[position].GetView();

        return v;
    }
}
