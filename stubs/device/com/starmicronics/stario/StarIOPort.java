// Stand-in for the Star printer SDK's port (outside code, not part of the app): a port writes its
// bytes to a file named after the port in the printer output folder (see com.printer.RemotePrinter).
package com.starmicronics.stario;

import android.content.Context;

import com.printer.RemotePrinter;

import java.util.ArrayList;
import java.util.List;

public class StarIOPort {
	private final RemotePrinter output;

	private StarIOPort(String portName) {
		output = new RemotePrinter(null, portName);
	}

	public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context) throws StarIOPortException {
		if (portName == null || portName.length() == 0)
			throw new StarIOPortException("Failed to open port: no port name");
		return new StarIOPort(portName);
	}

	public static void releasePort(StarIOPort port) throws StarIOPortException {
	}

	/** No printer answers a search here. */
	public static List<PortInfo> searchPrinter(String target) throws StarIOPortException {
		return new ArrayList<PortInfo>();
	}

	public StarPrinterStatus retreiveStatus() throws StarIOPortException {
		return new StarPrinterStatus();
	}

	public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
		return new StarPrinterStatus();
	}

	public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
		return new StarPrinterStatus();
	}

	public void setEndCheckedBlockTimeoutMillis(int timeoutMillis) {
	}

	public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
		byte[] part = new byte[size];
		System.arraycopy(data, offset, part, 0, size);
		if (output.sendData(part) < 0)
			throw new StarIOPortException("Failed to write");
	}
}
