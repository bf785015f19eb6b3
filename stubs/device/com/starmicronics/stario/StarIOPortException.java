// Stand-in for the Star printer SDK's port exception (outside code, not part of the app).
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
	public StarIOPortException(String message) {
		super(message);
	}
}
