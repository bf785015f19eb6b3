/*
 * Receives the positive quantity picked in the dish prepare dialog.
 */
package com.talsara.mitopubdemo;

public interface DishPrepareButtonCallBack {
	public void UpdateQuantity(int quantity);
}
