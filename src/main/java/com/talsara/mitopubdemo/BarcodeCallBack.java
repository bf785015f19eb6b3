/*
 * Single-method callback that delivers a barcode id as a string.
 */
package com.talsara.mitopubdemo;

public interface BarcodeCallBack
{
	public abstract void GetBarcodeId(String vId);
}
