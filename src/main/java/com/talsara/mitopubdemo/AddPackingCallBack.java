/*
 * Told to refresh after a packing item is added or edited successfully.
 */
package com.talsara.mitopubdemo;

public interface AddPackingCallBack {
	
	public void UpdateView();

}
