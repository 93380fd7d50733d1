/*
 * A checked exception with an optional message and cause, so callers must declare or handle it.
 */
package org.solrenex.fta.android.app.exception;

public class FTAException extends Exception {

	private static final long serialVersionUID = 9060460145112682403L;

	public FTAException() {}

	public FTAException(String message) {
		super(message);
	}

	public FTAException(String message, Throwable cause) {
		super(message, cause);
	}

}
