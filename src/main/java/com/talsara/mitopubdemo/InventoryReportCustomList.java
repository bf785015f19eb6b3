package com.talsara.mitopubdemo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * This is the class that will be used to add an InventoryReportItem to a
 * custom list.
 */
public class InventoryReportCustomList extends ArrayAdapter< String >
{
	/**
	 * This field will hold the reference to the mainActivity, the reference
	 * will be used to retrieve the layout.
	 */
	private MainActivity mainActivity;

	/** This field will store the array of the items in the custom list. */
	private InventoryReportItem[] items;

	/**
	 * The minimum height of the item, this value is used to make all the items
	 * visible.
	 */
	private int height;

	/**
	 * The only constructor of the custom list class.
	 * 
	 * @param mainActivity
	 *            The reference to the mainActivity, this will be used to
	 *            retrieve the layout.
	 * @param items
	 *            The array of the report items that will be shown in the custom
	 *            list.
	 * @param name
	 *            The array of the item names.
	 * @param height
	 *            The minimum height of every item.
	 */
	public
			InventoryReportCustomList( MainActivity mainActivity,
										InventoryReportItem[] items,
										String[] name, int height )
	{
		// Our resource called will be the same as the resource that will handle
		// all of the items.
		super( mainActivity, R.layout.insertitem, name );

		// Save all the values that are necessary to render the list.
		this.mainActivity = mainActivity;
		// The array is kept by reference, so entries replaced in it later show on the next
		// getView.
		this.items = items;
		this.height = height;
	}

	/**
	 * This function will return the view of an InventoryReportItem
	 * 
	 * @param position
	 *            The row number of the list resource,
	 * @param view
	 *            The view that should be displayed:
	 * @param parent
	 *            The parent view group.
	 * @return The modified custom list, with the correct views.
	 */
	@Override
	public
			View
			getView( int position, android.view.View view, ViewGroup parent )
	{
		// The recycled view is ignored and the report item's own view is always returned. The row
		// count comes from the name array passed to the super constructor, so items needs at least
		// that many entries or this index throws.
		items[ position ].GetView().setMinimumHeight( height );

		// Return the correct item.
		return items[ position ].GetView();
	}
}
