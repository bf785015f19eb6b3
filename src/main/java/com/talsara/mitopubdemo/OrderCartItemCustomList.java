/*
 * Adapter that shows prebuilt OrderCartItem views; the name array only sets the row count, and
 * getView ignores the recycled view and applies the cart's current row height to each item's view.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class OrderCartItemCustomList extends ArrayAdapter<String> {

    private MainActivity mainActivity;
    private OrderCartItem[] items;

    public OrderCartItemCustomList(MainActivity context, OrderCartItem[] items, String[] name) {
        super(context, R.layout.item, name);
        mainActivity = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int itemHeight = mainActivity.orderCart.GetItemHeight();
        items[position].GetView().setMinimumHeight(itemHeight);

        return items[position].GetView();
    }
}
