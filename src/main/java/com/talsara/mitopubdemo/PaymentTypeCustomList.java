/*
 * Adds nothing to SingleTextCustomList; each constructor argument passes straight through.
 */
package com.talsara.mitopubdemo;

public class PaymentTypeCustomList extends SingleTextCustomList {

	public PaymentTypeCustomList(MainActivity activity, String[] items, String[] name) {
		super(activity, items, name);
	}
}
