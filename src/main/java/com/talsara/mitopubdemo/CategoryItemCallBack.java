/*
 * Events that a CategoryItem row raises with its row view when its edit or remove button is
 * clicked.
 */
package com.talsara.mitopubdemo;

import android.view.View;

public interface CategoryItemCallBack {
	public void OnEditButtonClicked(View view);
	public void OnRemoveButtonClicked(View view);
}
