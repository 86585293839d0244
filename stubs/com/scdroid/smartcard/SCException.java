/*
 * Stand-in for the CCID reader library's SCException (no such library is served by a registry):
 * a failure of the reader or of its card, with the reader's error code where it gave one.
 */
package com.scdroid.smartcard;

public class SCException extends Exception {

	private final Byte errorCode;
	private final boolean mustDisconnectCard;

	public SCException(String message, Byte errorCode, boolean mustDisconnectCard) {
		super(message);
		this.errorCode = errorCode;
		this.mustDisconnectCard = mustDisconnectCard;
	}

	/** The reader's error code (CCID bError), or null when the failure has none. */
	public Byte getErrorCode() {
		return errorCode;
	}

	/** True when the card is lost and its connection must be dropped. */
	public boolean mustDisconnectCard() {
		return mustDisconnectCard;
	}

}
