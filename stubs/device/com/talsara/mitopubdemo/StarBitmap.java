// Stand-in for the Star printer SDK's bitmap converter (outside code, not part of the app;
// Printer.java names it without an import): the image scaled to the paper width as one byte a pixel.
package com.talsara.mitopubdemo;

import android.graphics.Bitmap;

import com.printer.RemotePrinter;

public class StarBitmap {
	private final Bitmap image;

	public StarBitmap(Bitmap picture, boolean supportDithering, int maxWidth) {
		image = picture.getWidth() > maxWidth ? Bitmap.createScaledBitmap(picture, maxWidth, picture.getHeight() * maxWidth / picture.getWidth(), false) : picture;
	}

	public byte[] getImageRasterDataForPrinting_Standard(boolean compressionEnable) {
		return new RemotePrinter(null, "").convertImage(image);
	}
}
