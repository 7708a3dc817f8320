package com.welvirix.infoManagement.recoverySystem;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvirix.api.post.Welvirix_PostScoreCall;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_JSONUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Stores API calls that failed so they can be replayed on the next init. All saved calls live as
 * one JSON object string under a single SharedPreferences key.
 */
public final class Welvirix_RecoverySystem
{
	public static final String gpcRecoveryFileId = "Welvirix_RecoveryFile";
	public static final String gpcCALLID = "CALL_ID";
	public static final String gpcPOSTURL = "URL";
	public static final String gpcPOSTJSONTRACKEDTAG = "JSON_TRACKED_DATA";
	public static final String gpcPOSTJSONDATATAG = "JSON_DATA";
	public static final String gpcAPICALLNAME = "APICALLNAME";
	public static final String gpcAPICALLPARAMS = "APICALLPARAMS";
	
	/**
	 * An empty string marks "no saved calls". An empty string is also not valid JSON, so in
	 * saveErroneusCall parsing it throws and a new JSONObject is started.
	 */
	public static final String gpcRecoveryFileNotExist = "";
	
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	public static void init()
	{
		Context context = Welvirix_Constants.getServiceContext();
		final SharedPreferences preferences = context.getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		
		// The stored value maps each key (call name plus timestamp) to a JSON string describing
		// one call.
		String recovery = preferences.getString(Welvirix_RecoverySystem.gpcRecoveryFileId, Welvirix_RecoverySystem.gpcRecoveryFileNotExist);
		//Clean the erroneus calls
		SharedPreferences.Editor editor = preferences.edit();
		// The store is cleared before replay, so a call that fails or throws during replay is not
		// kept. A replayed call is only saved again if something calls saveErroneusCall.
		editor.putString(Welvirix_RecoverySystem.gpcRecoveryFileId,Welvirix_RecoverySystem.gpcRecoveryFileNotExist);
		editor.commit();
		
		if (recovery.compareTo(Welvirix_RecoverySystem.gpcRecoveryFileNotExist) != 0)
		{			
			try {
				//Get the JSON object with all the recovered calls
				JSONObject recoveredCalls = new JSONObject(recovery);
				
				// A JSONException on one row leaves the loop, so the rows after it are not
				// replayed. They are lost anyway, since the store was already cleared.
				Iterator<?> itr = recoveredCalls.keys();
				//Do the calls again
				while (itr.hasNext()) 
				{
					 String key = (String) itr.next();
					 String row = recoveredCalls.getString(key);
					 if(Welvirix_Constants.isDEBUG())
					 {
						 Log.d(Welvirix_RecoverySystem.class.toString(), "Recovering call --> " + key + " :: " + row);
					 }
					 Welvirix_RecoverySystem.recoverCall(key, row);
				}
			}
			catch(JSONException jex)
			{
				if (Welvirix_Constants.isDEBUG()) 
				{
					Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to init the recovery system: " + jex.getMessage());
				}
			}
			catch(Welvirix_ResponseFormatingErrorException rex)
			{
				if (Welvirix_Constants.isDEBUG()) 
				{
					Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to init the recovery system: " + rex.getMessage());
				}
			}
		}
		else
		{
			if (Welvirix_Constants.isDEBUG()) 
			{
				Log.d(Welvirix_RecoverySystem.class.toString(), "There is not call to recover");
			}
		}
	}
	
	/**
	 * Each row needs the CALL_ID, URL, JSON_TRACKED_DATA and APICALLPARAMS fields, and
	 * APICALLPARAMS must itself be a JSON object string. Any missing field comes back as a
	 * formatting exception.
	 */
	private static void recoverCall(String callKey, String unparsedCall) throws Welvirix_ResponseFormatingErrorException
	{
		try
		{
			//Parse the string
			JSONObject rowObjectified = new JSONObject(unparsedCall);
			
			String apiCall = rowObjectified.getString(Welvirix_RecoverySystem.gpcCALLID);
			String url = rowObjectified.getString(Welvirix_RecoverySystem.gpcPOSTURL);
			String JSONTrackedInfo = rowObjectified.getString(Welvirix_RecoverySystem.gpcPOSTJSONTRACKEDTAG);
		
			String callParamsJson = rowObjectified.getString(Welvirix_RecoverySystem.gpcAPICALLPARAMS);
			
			HashMap<String, String> callParameters = new HashMap<String, String>();
			
			JSONObject parameters = new JSONObject(callParamsJson);
			
			Iterator<?> itr = parameters.keys();
			
			 while (itr.hasNext()) 
			 {
				 String key = (String) itr.next();
				 String value =  parameters.getString(key);
				 callParameters.put(key, value);
			 }
			
			// Only post-score calls can be replayed. Other call ids are logged and dropped.
			switch (Welvirix_Constants.getAPICallFromString(apiCall))
			{
				case GPCPOSTSCORE:
					Welvirix_PostScoreCall recCall = new Welvirix_PostScoreCall();
					recCall.setUrl(url);
					recCall.setTrackedInfo(JSONTrackedInfo);
					recCall.setParameters(callParameters);
					
					try
					{
						recCall.recoverCall();
					}
					catch(Exception ex)
					{
						if (Welvirix_Constants.isDEBUG()) 
						{
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post score: " + ex.getMessage());
						}
					}
					break;
				default:
					if (Welvirix_Constants.isDEBUG()) 
					{
						Log.d(Welvirix_RecoverySystem.class.toString(), "Trying to recover an unknown call: " + apiCall);
					}
					break;
			}
		}
		catch (JSONException e) 
		{
			Welvirix_ResponseFormatingErrorException exResp = new Welvirix_ResponseFormatingErrorException("Response formating error: " + e.getMessage(), e.getStackTrace());
	    	throw exResp;
		}
		
		// This is also logged for unknown call ids and for failed post-score replays.
		if(Welvirix_Constants.isDEBUG())
		{
			Log.d(Welvirix_RecoverySystem.class.toString(), "Call recovered --> " + callKey );
		}
	}
	
	/**
	 * Adds one call to the stored set. It is a no-op while the service context is null.
	 */
	public static void saveErroneusCall(String apiCallName, HashMap<String, String> parameters) throws Welvirix_ResponseFormatingErrorException
	{
		Context context = Welvirix_Constants.getServiceContext();
		if(context != null)
		{
			final SharedPreferences preferences = context.getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
	
			String recovery = preferences.getString(Welvirix_RecoverySystem.gpcRecoveryFileId, Welvirix_RecoverySystem.gpcRecoveryFileNotExist);
			
			//Load the saved calls, or start a new list
			JSONObject recoveredCalls;
			
			try
			{
				recoveredCalls = new JSONObject(recovery);
			}
			catch(JSONException ex)
			{
				recoveredCalls = new JSONObject();
			}
			
			Calendar cal = Calendar.getInstance();
			// The millisecond timestamp keeps keys unique, e.g. "name::2024-01-01 10:00:00.123".
			// Two saves of the same call name within one millisecond share a key, and the later
			// save overwrites the earlier one.
			String timeStamp = df.format(cal.getTime());
			
			String key = apiCallName + "::" + timeStamp;
			
			JSONStringer call = new JSONStringer();
	    	try {
				Welvirix_JSONUtils.toJSON(parameters, call);
			} catch (JSONException e) {
				Welvirix_ResponseFormatingErrorException exResp = new Welvirix_ResponseFormatingErrorException("Error with post score response: " + e.getMessage(), e.getStackTrace());
		    	throw exResp;
			} 
			
			try
			{
				// Only the parameters are stored as the value. The outer name is used only in the
				// key.
				recoveredCalls.put(key, call.toString());
			}
			catch (JSONException e) {
				Welvirix_ResponseFormatingErrorException exResp = new Welvirix_ResponseFormatingErrorException("Error with post score response: " + e.getMessage(), e.getStackTrace());
		    	throw exResp;
			} 
			
			//Update the file again
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(Welvirix_RecoverySystem.gpcRecoveryFileId, recoveredCalls.toString());
			// commit() writes synchronously, so the record is on disk before this method returns.
			editor.commit();
			
			if (Welvirix_Constants.isDEBUG()) 
			{
				Log.d(Welvirix_RecoverySystem.class.toString(), "Erroneus call saved --> " + recoveredCalls.toString());
			}
		}
	}

}
