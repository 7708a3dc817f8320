/*
 * Checked exception holding a message and, if the given array is non-null, that stack trace
 * instead of its own.
 */
package com.welvirix.error;

public class Welvirix_UserInfoNotAvailableException extends Exception {
	private static final long serialVersionUID = 1L;

	public Welvirix_UserInfoNotAvailableException(String message, StackTraceElement[] st) {
		super(message);
		if(st != null)
			this.setStackTrace(st);
	}

}
