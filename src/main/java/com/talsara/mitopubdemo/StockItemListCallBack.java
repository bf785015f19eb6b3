/*
 * Callbacks for choosing a stock item and touching or removing a position.
 */
package com.talsara.mitopubdemo;

public interface StockItemListCallBack {

	public void SelectCartItem(StockItem stockItem);

	public void SelectTouchItem(int position);

	public void RemoveCartItem(int position);

}
