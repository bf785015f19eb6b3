/*
 * Adapter that returns each OrderItem's own view and ignores recycled views; items must match the
 * name array in length and order, since the names set the row count.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class OrderCustomList extends ArrayAdapter<String> {

    private MainActivity mainActivity;
    private OrderItem[] items;

    public OrderCustomList(MainActivity context, OrderItem[] items, String[] name) {
        super(context, R.layout.item, name);
        mainActivity = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int itemHeight = mainActivity.orderList.GetItemHeight();
        items[position].GetView().setMinimumHeight(itemHeight);

        return items[position].GetView();
    }
}
