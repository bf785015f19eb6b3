/*
 * Callback a MenuList owner implements; MenuList calls SelectItem with a tapped item's id and
 * category id.
 */
package com.talsara.mitopubdemo;

public interface MenuListCallBack
{
	public void SelectItem(int itemId, int categoryId);
	public void RemoveItem(int itemId);
}
