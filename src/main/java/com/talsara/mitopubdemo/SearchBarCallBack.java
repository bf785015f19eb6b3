/*
 * Receives the search bar's current text each time it changes.
 */
package com.talsara.mitopubdemo;

public interface SearchBarCallBack {
	
	public void TextChanged(String text);

}
