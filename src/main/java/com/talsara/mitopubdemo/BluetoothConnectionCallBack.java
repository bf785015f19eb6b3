/*
 * Single-method callback that passes one boolean result to its implementer.
 */
package com.talsara.mitopubdemo;

public interface BluetoothConnectionCallBack
{
	public abstract void Result(boolean vResult);
}
