// Stand-in for the Star printer SDK's search result (outside code, not part of the app).
package com.starmicronics.stario;

public class PortInfo {
	private final String portName;
	private final String macAddress;

	public PortInfo(String portName, String macAddress) {
		this.portName = portName;
		this.macAddress = macAddress;
	}

	public String getPortName() {
		return portName;
	}

	public String getMacAddress() {
		return macAddress;
	}
}
