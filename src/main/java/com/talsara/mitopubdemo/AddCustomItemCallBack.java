/*
 * Receives the server id and quantity of a successfully added custom item.
 */
package com.talsara.mitopubdemo;

public interface AddCustomItemCallBack {
	
	public void AddedItem(int itemId, int quantity);

}
