/*
 * Declares callbacks for closing a dialog and receiving bitmaps from two image sources.
 */
package com.talsara.mitopubdemo;

import android.graphics.Bitmap;

public interface ImageCallBack
{
	void CloseDialog();
	void GetDirectoryImage(Bitmap bm);
	void GetSnapPhoto(Bitmap bm);
}
