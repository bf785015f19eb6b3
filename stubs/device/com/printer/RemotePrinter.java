// Stand-in for the Bluetooth printer SDK (outside code, not part of the app): what is sent to a
// printer is appended to one file per address in the folder named by the system property
// "printer.dir" (default: java.io.tmpdir/pos-printers), so a printed receipt can be read back.
package com.printer;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RemotePrinter {
	private final String address;
	private boolean connected;

	public RemotePrinter(VAR.TransType type, String address) {
		this.address = address;
	}

	public static File file(String address) {
		File dir = new File(System.getProperty("printer.dir", System.getProperty("java.io.tmpdir") + "/pos-printers"));
		dir.mkdirs();
		return new File(dir, address.replaceAll("[^A-Za-z0-9.-]", "_") + ".out");
	}

	public boolean open() {
		connected = address != null && address.length() > 0;
		return connected;
	}

	public boolean isConnected() {
		return connected;
	}

	/** Returns the number of bytes written, or -1. */
	public int sendData(byte[] data) {
		try (FileOutputStream out = new FileOutputStream(file(address), true)) {
			out.write(data);
			return data.length;
		} catch (IOException e) {
			return -1;
		}
	}

	/** One byte per pixel row and column: 1 for a dark pixel, 0 for a light one. */
	public byte[] convertImage(Bitmap image) {
		byte[] data = new byte[image.getWidth() * image.getHeight()];
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) {
				int c = image.getPixel(x, y);
				data[y * image.getWidth() + x] = (byte) (((c >> 16 & 0xff) + (c >> 8 & 0xff) + (c & 0xff)) < 384 && (c >>> 24) > 127 ? 1 : 0);
			}
		return data;
	}

	public void close() {
		connected = false;
	}
}
