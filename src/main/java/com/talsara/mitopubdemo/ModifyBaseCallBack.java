/*
 * Receives the edit, add and remove button presses that ModifyBase forwards.
 */
package com.talsara.mitopubdemo;

public interface ModifyBaseCallBack
{
	public void EditButtonPressed();
	public void AddButtonPressed();
	public void RemoveButtonPressed();
}
