package com.welvirix.parser;

import android.util.Log;

import com.welvirix.service.Welvirix_VoteResponse;
import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

public final class Welvirix_VoteResponseParser {
	
	/*******************************************************************************************************
	* Method: parse
	* Description: It returns a parsed representation of the vote result that is returned as response 
	*              to a post or get vote request. The correctness of the response is not checked by
	*              this method
	* 
	* Parameters:
	*
	*				- String jsonString: A JSON object representation of the input string.
	*
	* Return (Welvirix_VoteResponse): The vote result object
	*
	********************************************************************************************************/
	public static Welvirix_VoteResponse parse(String jsonString) throws JSONException
	{
		// This is reassigned on success and every failure throws, so the method never returns
		// null.
		Welvirix_VoteResponse voteResponse = null;
		
		try
		{
			// Unlike the other fields, response is required; if it is missing, get throws
			// JSONException and no vote object is returned.
			JSONObject response = ((JSONObject) new JSONObject(jsonString).get(gpcRESPONSEFIELD));
			String choice = "";
			if(response.has(gpcCHOICEFIELD))
				choice = response.getString(gpcCHOICEFIELD);
			
			// -1 marks an absent clientId; the schema and userId defaults below use the same
			// value.
			int clientId = -1;
			if (response.has(gpcCLIENTIDFIELD))
				clientId = response.getInt(gpcCLIENTIDFIELD);
			
			// firstCast defaults to true when the server leaves it out.
			boolean firstCast = true;
			if (response.has(gpcFIRSTCASTFIELD))
				firstCast = response.getBoolean(gpcFIRSTCASTFIELD);
			
			int leaderboardSchema =-1;
			if (response.has(gpcLEADERBOARDSCHEMAFIELD))
				leaderboardSchema = response.getInt(gpcLEADERBOARDSCHEMAFIELD);
			
			
			// An absent leaderboards field becomes an empty object, never null.
			JSONObject leaderboardsInfo = new JSONObject();
			if (response.has(gpcLEADERBOARDSFIELD))
				leaderboardsInfo = response.getJSONObject(gpcLEADERBOARDSFIELD);
			
			int userId = -1;
			if (response.has(gpcUSERIDFIELD))
				userId = response.getInt(gpcUSERIDFIELD);
			
			voteResponse = new Welvirix_VoteResponse(choice,
					firstCast,
					leaderboardSchema,
					userId,
					leaderboardsInfo,
					clientId);
		
		}catch (JSONException e)
		{
			if (Welvirix_Constants.isDEBUG())
			{
				Log.d(Welvirix_VoteResponseParser.class.toString(), "Parsing failure: " +e.getMessage());
			}
			throw e;
		}	
		
		return voteResponse;
	}
	
	// Attributes names 
	private static final String gpcRESPONSEFIELD = "response";
	private static final String gpcCHOICEFIELD = "choice";
	private static final String gpcCLIENTIDFIELD = "clientId";
	private static final String gpcFIRSTCASTFIELD = "firstCast";
	private static final String gpcLEADERBOARDSCHEMAFIELD = "leaderboardSchemaId";
	private static final String gpcLEADERBOARDSFIELD = "leaderboards";
	private static final String gpcUSERIDFIELD = "userId";
	}
