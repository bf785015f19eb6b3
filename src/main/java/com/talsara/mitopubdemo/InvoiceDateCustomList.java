/*
 * Adds nothing to SingleTextCustomList; each constructor argument passes straight through.
 */
package com.talsara.mitopubdemo;

public class InvoiceDateCustomList extends SingleTextCustomList {

	public InvoiceDateCustomList(MainActivity activity, String[] items, String[] name) {
		super(activity, items, name);
	}
}
