/*
 * Reads a whole stream into a string line by line and closes the stream afterwards, even when
 * reading fails.
 */
package com.welvirix.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Welvirix_Utils {
	
	public static String convertStreamToString(final InputStream is) {
	    final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    final StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            // readLine drops each line ending and this adds "\n", so "a\r\nb" becomes
	            // "a\nb\n".
	            sb.append(line + "\n");
	        }
	    } catch (final IOException e) {
	    	
	    	// A read error is only printed in debug mode, and the text read before it is still
	    	// returned.
	    	if(Welvirix_Constants.isDEBUG())
	    		e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (final IOException e) {
	            

	            if(Welvirix_Constants.isDEBUG())
		    		e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}

}
