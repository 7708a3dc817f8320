/*
 * Checked exception holding a message; a non-null array replaces the stack trace recorded at
 * construction.
 */
package com.welvirix.error;

public class Welvirix_ConfigurationErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public Welvirix_ConfigurationErrorException(String message, StackTraceElement[] st) {
		super(message);
		if(st != null)
			this.setStackTrace(st);
	}

}
