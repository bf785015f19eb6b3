/*
 * Single-method callback interface whose implementers supply keyBoardHide().
 */
package com.talsara.mitopubdemo;

public interface KeyboardCallBack 
{
	public abstract void keyBoardHide();

}
