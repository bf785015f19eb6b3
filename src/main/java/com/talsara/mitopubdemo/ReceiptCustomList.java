/*
 * Adds nothing to SingleTextCustomList; each constructor argument passes straight through.
 */
package com.talsara.mitopubdemo;

public class ReceiptCustomList extends SingleTextCustomList {

	public ReceiptCustomList(MainActivity activity, String[] items, String[] name) {
		super(activity, items, name);
	}
}
