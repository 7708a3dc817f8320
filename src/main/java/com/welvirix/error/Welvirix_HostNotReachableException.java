/*
 * Checked exception Welvirix_Http throws when execution fails, the response is null, or X-Platform
 * is not "welvirix".
 */
package com.welvirix.error;

public class Welvirix_HostNotReachableException extends Exception {
	private static final long serialVersionUID = 1L;

	public Welvirix_HostNotReachableException(String message, StackTraceElement[] st) {
		super(message);
		if(st != null)
			this.setStackTrace(st);
	}

}
