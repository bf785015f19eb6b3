package com.talsara.mitopubdemo;

/**
 * Spinner adapter over plain texts, shown in singletext rows. getSelectedItem() gives back the
 * text, so items and name are the same array at every caller.
 */
public class SingleTextCustomList extends SpinnerItemCustomList {

	public SingleTextCustomList(MainActivity activity, String[] items, String[] name) {
		super(activity, items, name, 0);
	}

	/**
	 * Unlike GetSelectedItemPosition, an unknown text throws, so the caller keeps its selection.
	 */
	public int GetItemPosition(String text) {
		int position = getPosition(text);
		if (position < 0)
			throw new IllegalArgumentException("Unknown item " + text);
		return position;
	}
}
