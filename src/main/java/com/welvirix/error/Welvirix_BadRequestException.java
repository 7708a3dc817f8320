package com.welvirix.error;

/**
 * 
 * Thrown when a problem in the communication occurs between the client and the servers.
 * Ex: unauthorized, wrong passed parameters, bad credentials,etc.
 * 
 *
 */
public class Welvirix_BadRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public Welvirix_BadRequestException(String message, StackTraceElement[] st) {
		super(message);
		// A null trace keeps the trace filled in where this exception was created, while a passed
		// trace replaces it with the trace of the wrapped exception.
		if(st != null)
			this.setStackTrace(st);
	}
}
