/*
 * Lets the tier dialog ask its owner to reload after a successful save.
 */
package com.talsara.mitopubdemo;

public interface CustomTierItemCallBack
{
	public abstract void UpdateList();
}
