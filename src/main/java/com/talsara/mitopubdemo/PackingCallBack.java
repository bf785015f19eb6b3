/*
 * Receives the integer id of the packing chosen in the Packing dialog.
 */
package com.talsara.mitopubdemo;

public interface PackingCallBack {
	public abstract void GetPackingId(int packingId);
	
}
