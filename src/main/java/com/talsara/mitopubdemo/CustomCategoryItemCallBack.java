/*
 * Lets the category dialog ask its owner to refresh prices or handle closing.
 */
package com.talsara.mitopubdemo;

public interface CustomCategoryItemCallBack { 
	public void UpdatePriceList();
	public void OnDialogClose();
}
