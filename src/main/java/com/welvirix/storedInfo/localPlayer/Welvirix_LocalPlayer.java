/*
 * Keeps the local player's id, nickname and highscore list in static fields, so every instance
 * reads and writes the same data. The constructor loads them from a JSON string in the shared
 * preferences, or falls back to -1.0, "unknown" and an empty array. updateFromServer then overlays
 * whatever the server returns, and storeData writes the three values back as JSON under the same
 * key. Welvirix_Constants.init and shutDown drive this order, and the service context must be set
 * before any of these methods run.
 */
package com.welvirix.storedInfo.localPlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welvirix_LocalPlayer {

	private static Double id;
	private static JSONArray highscore;
	private static String nickname;

	private static double UNKNOWN_VALUE = -1.0;
	public static String UNKNOWN_PLAYER = "unknown";
	public static String NULL_PLAYER = "null";

	private static String gpcPLAYERDATATAG = "PLAYERDATAKEY";
	/**
	 * Default for a missing key, so an empty stored string counts as no data.
	 */
	private static String gpcPLAYERDATAFILENOTEXIST = "";

	private static String gpcPLAYERIDTAG = "PlayerId";
	private static String gpcPLAYERHIGHSCORETAG = "PlayerHighscore";
	private static String gpcPLAYERNICKNAMETAG = "PlayerNickname";

	public Welvirix_LocalPlayer() {

		final SharedPreferences prefs = Welvirix_Constants
				.getServiceContext().getSharedPreferences(
						Welvirix_Constants.GPCSHAREDPREFS,
						Context.MODE_PRIVATE);

		if (prefs.contains(gpcPLAYERDATATAG))
			try {
				loadData();
			} catch (final JSONException e) {

				if (Welvirix_Constants.isDEBUG()) {
					Log.d(Welvirix_LocalPlayer.class.toString(),
							"Fail loading data --> " + e);
				}

				// loadData may have set some fields before the parse failed, so all three are
				// reset together.
				id = UNKNOWN_VALUE;
				highscore = new JSONArray();
				nickname = UNKNOWN_PLAYER;
			}
		else {

			id = UNKNOWN_VALUE;
			highscore = new JSONArray();
			nickname = UNKNOWN_PLAYER;
		}

		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_LocalPlayer.class.toString(),
					"New local player data --> " + toString());
		}

	}

	@Override
	public String toString() {
		// With the defaults this gives "[ -1.0 | unknown | [] ]".
		return "[ " + id + " | " + nickname + " | " + highscore + " ]";
	}

	public void storeData() {

		final SharedPreferences prefs = Welvirix_Constants
				.getServiceContext().getSharedPreferences(
						Welvirix_Constants.GPCSHAREDPREFS,
						Context.MODE_PRIVATE);

		final JSONObject localPlayerData = new JSONObject();

		try {
			localPlayerData.put(gpcPLAYERIDTAG, id);
			localPlayerData.put(gpcPLAYERHIGHSCORETAG, highscore);
			localPlayerData.put(gpcPLAYERNICKNAMETAG, nickname);

			final SharedPreferences.Editor editor = prefs.edit();
			// The whole record is one string value, replacing any earlier one.
			editor.putString(gpcPLAYERDATATAG, localPlayerData.toString());
			editor.commit();

			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_LocalPlayer.class.toString(),
						"Data saved --> " + localPlayerData.toString());
			}

		} catch (final JSONException e) {

			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_LocalPlayer.class.toString(),
						"Fail saving data --> " + e);
			}
		}

	}

	private static void loadData() throws JSONException {

		final SharedPreferences prefs = Welvirix_Constants
				.getServiceContext().getSharedPreferences(
						Welvirix_Constants.GPCSHAREDPREFS,
						Context.MODE_PRIVATE);

		final String localPlayerSerializedData = checkStoredData(prefs);

		// An empty stored string skips parsing and leaves the fields as they were.
		if (localPlayerSerializedData.compareTo(gpcPLAYERDATAFILENOTEXIST) != 0) {

			final JSONObject localPlayerData = new JSONObject(
					localPlayerSerializedData);

			if (localPlayerData.has(gpcPLAYERIDTAG))
				id = localPlayerData.getDouble(gpcPLAYERIDTAG);
			else
				id = UNKNOWN_VALUE;

			if (localPlayerData.has(gpcPLAYERHIGHSCORETAG))
				highscore = localPlayerData
						.getJSONArray(gpcPLAYERHIGHSCORETAG);
			else
				highscore = new JSONArray();

			if (localPlayerData.has(gpcPLAYERNICKNAMETAG)) {
				nickname = localPlayerData.getString(gpcPLAYERNICKNAMETAG);

				// A stored nickname equal to the text "null" is read back as unknown.
				if (nickname.compareTo(NULL_PLAYER) == 0) {
					nickname = UNKNOWN_PLAYER;
				}

			} else
				nickname = UNKNOWN_PLAYER;

		}

		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_LocalPlayer.class.toString(),
					"Player data loaded --> [ " + id + " | " + nickname
							+ " | " + highscore + " ]");
		}

	}

	public void updateFromServer() {

		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_LocalPlayer.class.toString(),
					"Local player data before server update --> " + toString());
		}

		HashMap<String, Object> localPlayerData = Welvirix_LocalPlayerUtils
				.getLocalPlayerServerData();

		// Each field changes only when its key is present, so the empty map returned after a
		// failed server call leaves the loaded data unchanged. The values must be a Double, a
		// String and a JSONArray, or the casts throw ClassCastException.
		if (localPlayerData.containsKey(gpcPLAYERIDTAG))
			id = (Double) localPlayerData.get(gpcPLAYERIDTAG);

		if (localPlayerData.containsKey(gpcPLAYERNICKNAMETAG))
			nickname = (String) localPlayerData.get(gpcPLAYERNICKNAMETAG);

		if (localPlayerData.containsKey(gpcPLAYERHIGHSCORETAG))
			highscore = (JSONArray) localPlayerData
					.get(gpcPLAYERHIGHSCORETAG);

		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_LocalPlayer.class.toString(),
					"Local player data after server update --> " + toString());
		}

	}

	private static String checkStoredData(final SharedPreferences prefs) {

		return prefs.getString(gpcPLAYERDATATAG,
				gpcPLAYERDATAFILENOTEXIST);
	}

	public Double getId() {
		return id;
	}

	public JSONArray getHighscore() {
		return highscore;
	}

	/**
	 * Writes the shared static field, so the change shows in every instance and in the next
	 * storeData.
	 */
	public void setHighscore(final JSONArray highscore) {
		Welvirix_LocalPlayer.highscore = highscore;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(final String nickname) {
		Welvirix_LocalPlayer.nickname = nickname;
	}

}
