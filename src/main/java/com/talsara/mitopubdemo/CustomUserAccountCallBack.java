/*
 * Tells its implementer whether user account changes were made.
 */
package com.talsara.mitopubdemo;

public interface CustomUserAccountCallBack
{
	public abstract void UserAccountChangesMade(boolean changesMade);
}
