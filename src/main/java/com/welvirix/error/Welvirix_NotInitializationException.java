/*
 * Checked exception whose message names a method called before the SDK was initialized.
 */
package com.welvirix.error;

public class Welvirix_NotInitializationException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public Welvirix_NotInitializationException(String method) {
		super("Error: Trying to call Welvirix method " + method + " without a previous initialization of the SDK");
	}
	
}
