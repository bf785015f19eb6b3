/*
 * Lets the SwapTable owner refresh after a successful table swap.
 */
package com.talsara.mitopubdemo;

public interface SwapTableCallBack 
{
	public void UpdateView();
}
