/*
 * An unchecked exception with an optional message and underlying reason, so callers need not
 * declare it.
 */
package org.solrenex.fta.android.app.exception;

public class FTARuntimeException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	public FTARuntimeException() {}

	public FTARuntimeException(String message) {
		super(message);
	}

	public FTARuntimeException(String message, Throwable reason) {
		super(message, reason);
	}
	

}
