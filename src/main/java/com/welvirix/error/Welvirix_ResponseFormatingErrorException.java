/*
 * Checked exception; Welvirix_HttpPost wraps a UTF-8 body encoding failure in it, copying that
 * failure's stack trace.
 */
package com.welvirix.error;

public class Welvirix_ResponseFormatingErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public Welvirix_ResponseFormatingErrorException(String message, StackTraceElement[] st) {
		super(message);
		if(st != null)
			this.setStackTrace(st);
	}

}
