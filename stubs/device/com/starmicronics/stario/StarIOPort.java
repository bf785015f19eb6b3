// Stand-in for the Star printer SDK's port (outside code, not part of the app): a port writes its
// bytes to a file named after the port in the printer output folder (see com.printer.RemotePrinter).
// A search finds the printers named in the system property star.printers, a comma-separated list of
// portName=macAddress (e.g. TCP:127.0.0.1=00:11:62:0A:0B:0C); none when it is unset.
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

	/** The printers of star.printers whose port name starts with the target, e.g. "TCP:". */
	public static List<PortInfo> searchPrinter(String target) throws StarIOPortException {
		List<PortInfo> found = new ArrayList<PortInfo>();
		for (String entry : System.getProperty("star.printers", "").split(",")) {
			String[] port = entry.trim().split("=", 2);
			if (port.length == 2 && port[0].startsWith(target))
				found.add(new PortInfo(port[0], port[1]));
		}
		return found;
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
