// Stand-in for the Star printer SDK's raster document helper (outside code, not part of the app;
// Printer.java names it without an import): begin and end marks around raster image data.
package com.talsara.mitopubdemo;

public class RasterDocument {
	public enum RasSpeed { Medium }
	public enum RasPageEndMode { FeedAndFullCut, None }
	public enum RasTopMargin { Standard }

	private final RasPageEndMode pageEndMode;

	public RasterDocument(RasSpeed speed, RasPageEndMode pageEndMode, RasPageEndMode documentEndMode, RasTopMargin topMargin, int pageLength, int leftMargin, int rightMargin) {
		this.pageEndMode = pageEndMode;
	}

	public byte[] BeginDocumentCommandData() {
		return "[raster]\n".getBytes();
	}

	public byte[] EndDocumentCommandData() {
		return (pageEndMode == RasPageEndMode.FeedAndFullCut ? "[/raster cut]\n" : "[/raster]\n").getBytes();
	}
}
