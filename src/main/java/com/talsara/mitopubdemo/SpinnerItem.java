package com.talsara.mitopubdemo;

/**
 * An id with its name, as a status or inform entry comes from the server.
 */
public class SpinnerItem {
	public int id;
	public String name;

	public SpinnerItem(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
