/*
 * Calls another component makes on a stock list to add, remove and update items, redraw it, and
 * show refresh time.
 */
package com.talsara.mitopubdemo;

import android.graphics.Bitmap;

import java.util.Date;

public interface ItemListCallBack {
	public void InsertItem(ItemData item);
	public void RemoveItem(int itemId);
	public void UpdateItemAvailability(int itemId, int availability);
	public void UpdateView();
	public void ImageLoaded(int itemId, Bitmap image);
	public void SetRefreshTime(Date date);
}
