/*
 * Returns true when the first-session flag is missing from the shared preferences and sets it on
 * that call, so the first call returns true and each later one returns false until the app's data
 * is cleared.
 */
package com.welvirix.storedInfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvirix.utils.Welvirix_Constants;

public final class Welvirix_SessionManager {
	
	private static final String gpcFIRSTSESSIONTAG = "gpcFirstSession";
	private static final boolean NOTSTORED = false;

	public static boolean isFirstServiceSession(){
		
		boolean result = true;
		
		final SharedPreferences prefs = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS,
				Context.MODE_PRIVATE);
		
		
		if(!checkStoredValue(prefs)){
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(gpcFIRSTSESSIONTAG, true);
			
			// commit writes synchronously, so a call made right after this one already sees the
			// flag.
			editor.commit();
			
		}
		
		else{
			result = false;
		}
		
		return result;
			
	}
	
	
	private static boolean checkStoredValue(final SharedPreferences prefs) {

		return prefs.getBoolean(gpcFIRSTSESSIONTAG, NOTSTORED);
	}
	

}
