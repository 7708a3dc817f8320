/*
 * Fetches the local player's data from the server through Welvirix_GetUserInfoCall; if the call
 * throws, the exception is logged in debug mode and the empty map created first is returned
 * instead.
 */
package com.welvirix.storedInfo.localPlayer;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetUserInfoCall;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

public final class Welvirix_LocalPlayerUtils {

	public static HashMap<String, Object> getLocalPlayerServerData() {

		HashMap<String, Object> localPlayerData = new HashMap<String, Object>();

		try {
			localPlayerData = new Welvirix_GetUserInfoCall().runCall();
		} catch (Exception e) {

			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_LocalPlayerUtils.class.toString(),
					"Failure trying to get the local player info: "
							+ e.getMessage());

		}

		return localPlayerData;

	}

}
