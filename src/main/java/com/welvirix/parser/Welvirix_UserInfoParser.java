package com.welvirix.parser;

import android.util.Log;

import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Welvirix_UserInfoParser {


	/*
	*
	*  These are the different fields/tags name of the json response
	*
	*/
	private static String gpcRESPONSEFIELD="response";
	private static String gpcUSERFIELD="user";
	private static String gpcNICKNAMEFIELD="nickname";
	private static String gpcIDFIELD="id";
	private static String gpcHIGHSCOREFIELD="highscores";
	private static String gpcSCHEMAFIELD="leaderboardSchemaId";
	private static String gpcRANKFIELD="rank";
	private static String gpcVALUEFIELD="value";

	/*
	*
	* These are the different keys to access the values of the hashmap
	* 
	*/
	private static String gpcPLAYERIDTAG="PlayerId";
	private static String gpcPLAYERNICKNAMETAG="PlayerNickname";
	private static String gpcPLAYERHIGHSCORETAG="PlayerHighscore";

	// Also, it's the keys to access the values of the highscore object inside the hashmap
	private static String gpcSCORESCHEMATAG=gpcSCHEMAFIELD;
	private static String gpcSCORERANKTAG=gpcRANKFIELD;
	private static String gpcSCOREVALUETAG=gpcVALUEFIELD;

	
	/*******************************************************************************************************
	* Method: parse
	* Description: It returns a parsed representation of the user information that is returned as response 
	*              to a post user information request. The correctness of the response is not checked by
	*              this method
	* 
	* Parameters:
	*
	*				- String jsonString: A JSON object representation of the input string.
	*
	* Return (HashMap<String,Object>): A hashmap of different objects containing all the user information
	*									previously held
	*
	********************************************************************************************************/
	public static HashMap<String, Object> parse(String jsonString) throws JSONException
	{
		// Missing fields leave their keys out of the map; callers must test for presence instead
		// of expecting nulls.
		HashMap<String, Object> localPlayerData=new HashMap<String,Object>();

		try
		{

			// Extraction process to access player information fields.

			JSONObject json=new JSONObject(jsonString);

			if (json.has(gpcRESPONSEFIELD))
			{

				JSONObject response=(JSONObject) json.get(gpcRESPONSEFIELD);

				if (response.has(gpcUSERFIELD))
				{
					JSONObject user=(JSONObject) response.get(gpcUSERFIELD);

					if (user.has(gpcIDFIELD))
					{
						// getDouble throws when the value is not numeric, and the result is
						// autoboxed, so the null check below never fails.
						Double id = user.getDouble(gpcIDFIELD);

						if (id!=null)
						{
							localPlayerData.put(gpcPLAYERIDTAG,id);
						}
					}

					if (user.has(gpcNICKNAMEFIELD))
					{
						String nickname = user.getString(gpcNICKNAMEFIELD);

						// Nicknames equal to Welvirix_LocalPlayer.NULL_PLAYER are dropped, so the
						// map then has no PlayerNickname key, the same as when the field is
						// absent.
						if (nickname!=null&&(nickname.compareTo(Welvirix_LocalPlayer.NULL_PLAYER)!=0))
						{
							localPlayerData.put(gpcPLAYERNICKNAMETAG,nickname);
						}
					}

				}

				if (response.has(gpcHIGHSCOREFIELD))
				{

					// A fresh array is built so that only the three known fields of each entry are
					// copied; any other server fields are dropped.
					JSONArray playerHighscores=new JSONArray();

					JSONArray highscores=response.getJSONArray(gpcHIGHSCOREFIELD);

					if (highscores!=null)
					{

						for (int i=0;i<highscores.length();i++)
						{
							JSONObject playerScore=new JSONObject();

							// The cast throws ClassCastException, not JSONException, if an entry
							// is not an object, so that case skips the debug log below.
							JSONObject score=(JSONObject) highscores.get(i);

							if (score.has(gpcSCHEMAFIELD))
							{
								Integer playerLocatedSchema = score.getInt(gpcSCHEMAFIELD);

								if (playerLocatedSchema!=null)
								{
									playerScore.put(gpcSCORESCHEMATAG,playerLocatedSchema);
								}
							}

							if (score.has(gpcRANKFIELD))
							{

								Integer playerLocatedRank = score.getInt(gpcRANKFIELD);

								if (playerLocatedRank!=null)
								{
									playerScore.put(gpcSCORERANKTAG,playerLocatedRank);
								}
							}

							if (score.has(gpcVALUEFIELD))
							{

								Double playerLocatedScore = score.getDouble(gpcVALUEFIELD);

								if (playerLocatedScore!=null)
								{
									playerScore.put(gpcSCOREVALUETAG,playerLocatedScore);
								}
							}

							// Each entry is added even when none of its fields were present, so
							// the output keeps the same length and order as the server array.
							playerHighscores.put(playerScore);

						}

					}

					// PlayerHighscore is set whenever the response has the field, even when the
					// array is empty.
					localPlayerData.put(gpcPLAYERHIGHSCORETAG,playerHighscores);

				}

			}

			if (Welvirix_Constants.isDEBUG())
			{
				Log.d(Welvirix_UserInfoParser.class.toString(), "Parsing result: " +localPlayerData.toString());
			}

		}catch (JSONException e) 
		{
			if (Welvirix_Constants.isDEBUG())
			{
				Log.d(Welvirix_UserInfoParser.class.toString(), "Parsing failure: " +e.getMessage());
			}
			// The exception is logged only in debug builds and then rethrown, so the caller still
			// handles the failure.
			throw e;
		}	

		return localPlayerData;
	}

}
