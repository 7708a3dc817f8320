/*
 * Converts a leaderboards reply into a JSONArray holding one summary per leaderboard. Each summary
 * has the place's latitude, longitude and name, and a ranking array of rank, nickname, date and
 * score entries. It also has a playerInfo object when an entry's userId matches the local player's
 * id from Welvirix_Constants. Any missing field throws JSONException, which aborts the whole
 * parse.
 */
package com.welvirix.parser;

import android.util.Log;

import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welvirix_RankParser {

	/* Json parse key names */
	private static String gpcRESPONSEFIELD = "response";
	private static String gpcLEADERBOARDSFIELD = "leaderboards";
	private static String gpcLEADERBOARDCONTENTFIELD = "leaderboardContent";
	private static String gpcLEADERBOARDMETADATAFIELD = "leaderboardMetadata";

	private static String gpcPLACEMETADATAFIELD = "placeMetadata";
	private static String gpcLATITUDEFIELD = "latitude";
	private static String gpcLONGITUDEFIELD = "longitude";
	private static String gpcNAMEFIELD = "name";

	private static String gpcRANKINGFIELD = "ranking";
	private static String gpcRANKFIELD = "rank";
	private static String gpcSCOREFIELD =	"score";
	private static String gpcDATEFIELD = "date";
	private static String gpcNICKNAMEFIELD = "nickname";
	private static String gpcVALUEFIELD = "value";
	private static String gpcIDFIELD = "userId";

	/* Output key names */
	private static String gpcLATITUDETAG	= "latitude";
	private static String gpcLONGITUDETAG	= "longitude";
	private static String gpcPLACENAMETAG 	= "placeName";
	private static String gpcPLAYERRANKTAG 	= "userRank";
	private static String gpcSCOREDATETAG 	= "scoreDate";
	private static String gpcPLAYERNICKNAMETAG = "userNickname";
	private static String gpcSCOREVALUETAG 	= "scoreValue";
	private static String gpcPLAYERINFOTAG 	= "playerInfo";

	private static String gpcRANKINGTAG = "ranking";

	public static JSONArray parse (String jsonString) throws JSONException{
		// Collects leaderboard summaries across the loop and is returned only if every leaderboard
		// parses.
		JSONArray returnedObject = new JSONArray();
		try
		{
			JSONObject json = new JSONObject(jsonString);
			JSONObject response =(JSONObject) json.get(gpcRESPONSEFIELD);
			JSONArray leaderboards = response.getJSONArray(gpcLEADERBOARDSFIELD);
			for ( int index=0; index< leaderboards.length(); index++) {
				JSONObject leaderboardInfo = new JSONObject(); //tmp object to save the useful inf
				//dump the leaderboard
				JSONObject leaderboard =  leaderboards.getJSONObject(index);
				//dump leaderboard metadata
				JSONObject leaderboardMetaData =  leaderboard.getJSONObject(gpcLEADERBOARDMETADATAFIELD);
				//dump place metadata
				JSONObject placeMetaData =  leaderboardMetaData.getJSONObject(gpcPLACEMETADATAFIELD);
				//use place metadata to obtain place information
				leaderboardInfo.put(gpcLATITUDETAG,placeMetaData.getString(gpcLATITUDEFIELD));
				// getString coerces numeric coordinates, so latitude and longitude are output as
				// strings.
				leaderboardInfo.put(gpcLONGITUDETAG,placeMetaData.getString(gpcLONGITUDEFIELD));
				leaderboardInfo.put(gpcPLACENAMETAG,placeMetaData.getString(gpcNAMEFIELD));

				//dump the leaderboard content
				JSONObject leaderboardContent =  leaderboard.getJSONObject(gpcLEADERBOARDCONTENTFIELD);
				// Created for each leaderboard and attached as playerInfo only when a ranking
				// entry matches the local player.
				JSONObject userInfo = new JSONObject();
				//dump the rankings
				JSONArray rankings =  leaderboardContent.getJSONArray(gpcRANKINGFIELD);
				// The local player and its id must be available here; getId returns a Double that
				// is unboxed by intValue below.
				Welvirix_LocalPlayer localPlayer = Welvirix_Constants.getLocalPlayer();
				Double localPlayerId = localPlayer.getId();
				JSONArray leaderboardRankings = new JSONArray();
				for ( int i=0; i< rankings.length(); i++) {
					//dump a ranking
					JSONObject playerRanking = rankings.getJSONObject(i);
					JSONObject playerInfo = new JSONObject();
					//Dump information from ranking
					Integer playerRank =playerRanking.getInt(gpcRANKFIELD);
					JSONObject scoreInfo = playerRanking.getJSONObject(gpcSCOREFIELD);
					String playerNickname = scoreInfo.getString(gpcNICKNAMEFIELD);
					Double scoreDate =  scoreInfo.getDouble(gpcDATEFIELD);
					Double scoreValue =  scoreInfo.getDouble(gpcVALUEFIELD);
					// The id is read as a double and compared after intValue truncation, so for
					// example 42.0 and 42.7 both match a local id of 42.
					Double userId = scoreInfo.getDouble(gpcIDFIELD);
					//save information
					playerInfo.put(gpcPLAYERRANKTAG,playerRank);
					playerInfo.put(gpcPLAYERNICKNAMETAG, playerNickname);
					playerInfo.put(gpcSCOREDATETAG, scoreDate);
					playerInfo.put (gpcSCOREVALUETAG, scoreValue);

					leaderboardRankings.put(playerInfo);
					// A value of -1 on either side means there is no id, so it never matches. If
					// several entries match, the later ones overwrite the same userInfo fields.
					if (userId.intValue() != -1 && localPlayerId.intValue() != -1 && userId.intValue() == localPlayerId.intValue()){
						//store position information from stored player
						userInfo.put(gpcPLAYERRANKTAG,playerRank);
						userInfo.put(gpcPLAYERNICKNAMETAG, playerNickname);
						userInfo.put(gpcSCOREDATETAG, scoreDate);
						userInfo.put (gpcSCOREVALUETAG, scoreValue);

						leaderboardInfo.put(gpcPLAYERINFOTAG,userInfo);
					}

				}
				// The ranking key is left out when the leaderboard has no entries.
				if (leaderboardRankings.length() > 0)
				{
					leaderboardInfo.put(gpcRANKINGTAG, leaderboardRankings);
				}

				if (leaderboardContent.length() > 0 && leaderboardMetaData.length() > 0) returnedObject.put(leaderboardInfo);
			}
			return returnedObject;
		}
		catch (JSONException e)
		{
			// A failure in any leaderboard discards the summaries already collected; the exception
			// is logged in debug mode and rethrown.
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_UserInfoParser.class.toString(), "Parsing failure: " + e.getMessage());
			throw e;
		}
	}	
}
