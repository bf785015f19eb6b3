/*
 * Callback type that TouchItem stores via SetCallBack; it declares only AddItem.
 */
package com.talsara.mitopubdemo;

public interface TouchItemCallBack {
	public void AddItem(int i, int addQ);
}
