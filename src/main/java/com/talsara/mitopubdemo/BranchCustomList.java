/*
 * Adds nothing to SingleTextCustomList; each constructor argument passes straight through.
 */
package com.talsara.mitopubdemo;

public class BranchCustomList extends SingleTextCustomList {

	public BranchCustomList(MainActivity activity, String[] items, String[] name) {
		super(activity, items, name);
	}
}
