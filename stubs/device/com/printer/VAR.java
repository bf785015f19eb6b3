// Stand-in for the Bluetooth printer SDK's constants (outside code, not part of the app).
package com.printer;

public class VAR {
	public enum TransType {
		TRANS_BT
	}
}
