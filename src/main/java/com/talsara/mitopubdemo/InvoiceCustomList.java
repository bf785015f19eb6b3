/*
 * Feeds an ArrayAdapter with prebuilt invoice rows. The name array sets the row count, and getView
 * ignores the recycled view and returns the InvoiceItem view at the same index. So items must be
 * at least as long as names.
 */
package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class InvoiceCustomList extends ArrayAdapter<String> {
    private MainActivity mainActivity;
    private InvoiceItem[] invoiceItems;

    public InvoiceCustomList(MainActivity activity, InvoiceItem[] items, String[] name) {
        super(activity, R.layout.stockitem, name);
        mainActivity = activity;
        invoiceItems = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Every row is stretched to the height that the transaction reports, so the rows line up.
        int maxHeight = mainActivity.transaction.GetItemHeight();
        invoiceItems[position].GetView().setMinimumHeight(maxHeight);
        return invoiceItems[position].GetView();
    }
}
