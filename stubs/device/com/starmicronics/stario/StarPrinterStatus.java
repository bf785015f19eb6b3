// Stand-in for the Star printer SDK's status (outside code, not part of the app): an online printer
// with paper and no error.
package com.starmicronics.stario;

public class StarPrinterStatus {
	public boolean etbAvailable, peelerPaperPresent, presenterPaperPresent, receiptBlackMarkDetection;
	public boolean slipBOF, slipCOF, slipPaperPresent, slipTOF;
	public boolean stackerFull, validationPaperPresent, receiveBufferOverflow, pageModeCmdError;
	public boolean headThermistorError, headUpError, mechError, voltageError, blackMarkError;
	public boolean compulsionSwitch, unrecoverableError, offline, overTemp;
	public boolean presenterPaperJamError, cutterError;
	public boolean receiptPaperNearEmptyInner, receiptPaperNearEmptyOuter, receiptPaperEmpty, coverOpen;
}
