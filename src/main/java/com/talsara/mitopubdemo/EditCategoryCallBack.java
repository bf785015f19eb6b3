/*
 * Tells the owner of EditCategory that a rename succeeded or that the dialog was cancelled.
 */
package com.talsara.mitopubdemo;

public interface EditCategoryCallBack {
	public void OnCategoryListUpdate();
	public void OnDialogClose();
}
