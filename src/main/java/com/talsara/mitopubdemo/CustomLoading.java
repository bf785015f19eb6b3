/*
 * ProgressDialog subclass whose constructor only hands its context to the parent.
 */
package com.talsara.mitopubdemo;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomLoading extends ProgressDialog {
	
	public CustomLoading(Context context) {
		super(context);
	}
}
