/*
 * Receives a loaded image as an encoded string or as a Bitmap.
 */
package com.talsara.mitopubdemo;

import android.graphics.Bitmap;

public interface ImageLoaderCallBack
{
	void ImageLoaded(String encodedImage);
	void ImageLoaded(Bitmap bm);
}
