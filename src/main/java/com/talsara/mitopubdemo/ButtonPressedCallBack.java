/*
 * Callback for pack toggles, change text, named field values given as a price or as text, and
 * removal requests by stock item id.
 */
package com.talsara.mitopubdemo;

public interface ButtonPressedCallBack 
{
	public void PackButtonPressed(int stockItemId, boolean show);
	public void ChangesUpdate(String changes);
	public void ReturnData(String field, String name, double price);
	public void ReturnData(String field, String name, String text);
	public void RequestRemoveItem(int stockItemId);
}
