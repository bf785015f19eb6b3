/*
 * Callback that receives the item id of a cart row when the user selects it.
 */
package com.talsara.mitopubdemo;

public interface CartCallBack 
{
	public void CartItemSelected(int itemId);
}
