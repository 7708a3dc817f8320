package com.welvirix.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetHierarchyLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetNearestLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetUserRankCall;
import com.welvirix.api.get.Welvirix_GetVoteCall;
import com.welvirix.api.post.Welvirix_PostNicknameCall;
import com.welvirix.api.post.Welvirix_PostScoreCall;
import com.welvirix.api.post.Welvirix_PostVoteCall;
import com.welvirix.api.post.event.Welvirix_PostFirstSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostSessionEndCall;
import com.welvirix.api.post.event.Welvirix_PostSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostUserEventCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.error.Welvirix_UserInfoNotAvailableException;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_ViewIdentifier;
import com.welvirix.storedInfo.Welvirix_SessionManager;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.view.Welvirix_View;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.raltalio.Welvirix_OpenUDID_manager;

public final class Welvirix_ServiceController {

	
	/*******************************************************************************************************
	* Method: restartService
	* Description: It forces the restart of the dependency task, this allows the client to make a fresh start
	*			   of Welvirix's service. It involves the reset of the call stack.
	* 
	* Parameters:
	*
	*				- Welvirix_Constants.RunningSource source: The source of the initialization 
	*																	(normally Welvirix_Constants.RunningSource.NATIVE).
	*				- String... values: A list of the different values required for the configuration build.
	*
	*				Note: gameIdentifier=values[0]; gameKey=values[1]; gameKitchenName=values[2]; [values[3] (for Unity) is a path to the configuration file ;]
	*
	* Return (boolean): the result of the new initialization.
	*
	********************************************************************************************************/
	public static boolean restartService(final Welvirix_Constants.RunningSource source, String...values)
	{
		
		// Clearing the call stack first makes stopService actually stop, because it does nothing
		// while the stack holds entries.
		Welvirix_Constants.cleanStackCall();
		
		stopService();
		
		return initService(source,values);
	}

	/*******************************************************************************************************
	* Method: initService
	* Description: It initializes the Welvirix service, paying attention to the initialization call stack.
	*			   The amount of calls has to be symmetric with the calls of the clean method.  
	* 
	* Parameters:
	*
	*				- Welvirix_Constants.RunningSource source: The source of the initialization 
	*																	(normally Welvirix_Constants.RunningSource.NATIVE).
	*
	*				- String... values: A list of the different values required for the configuration build.
	*
	*				Note: gameIdentifier=values[0]; gameKey=values[1]; gameKitchenName=values[2]; [values[3] (for Unity) is a path to the configuration file ;]
	*
	* Return (boolean): true if the configuration has been done properly,
	*					false otherwise.   
	*
	********************************************************************************************************/
	public static boolean initService(final Welvirix_Constants.RunningSource source, String...values)
	{	
		boolean success = true;
		
		try 
		{
			if (Welvirix_Constants.checkConfigValues(values))
			{
				// Repeated init calls only push another stack entry; the setup below runs once per
				// active period.
				if (!Welvirix_Constants.isServiceActive())
				{
					Welvirix_OpenUDID_manager.sync(Welvirix_Constants.getServiceContext());
					
					Welvirix_ListenerManager.init();

					// The service is marked active on the calling thread, before the background
					// task runs Welvirix_Constants.init. Calls made right away can pass the
					// active check before init has finished.
					Welvirix_Constants.setServiceActive(true);
					
					Welvirix_Constants.setRunningSource(source);
					
					AsyncTask<Void,Void,Void> postSession = new AsyncTask<Void,Void,Void>(){

						@Override
						protected Void doInBackground(Void... params) {
							Welvirix_Constants.init(source);
							Welvirix_RecoverySystem.init();

							// A failed session-start post is only logged; initialization still
							// counts as a success.
							try {
								if (Welvirix_SessionManager.isFirstServiceSession())
								{
									new Welvirix_PostFirstSessionStartCall().runCall();
								}else
								{
									new Welvirix_PostSessionStartCall().runCall();
								}
							} catch (Exception e) {
								if (Welvirix_Constants.isDEBUG())
								{
									Log.d(Welvirix_ServiceController.class.toString(),
											"Failure to send session start event: "+e.getMessage());
								}
							}

							return null;
						}
						
					};
					
					postSession.execute();
					
					if (Welvirix_Constants.isDEBUG())
					{
						Log.d(Welvirix_ServiceController.class.toString(), "Welvirix service initialized");
					}
				}
				
				// Every successful init pushes one entry, so stopService works only after a
				// matching clean or erase empties the stack.
				Welvirix_Constants.addStackCall();
				

	
			}else
			{
				success=false;
			}
		
		} catch (Welvirix_ConfigurationErrorException e) 
		{
			if (Welvirix_Constants.isDEBUG())
			{
				e.printStackTrace();
			}
			success = false;
		}
	
		return success;
	}

	/*******************************************************************************************************
	* Method: stopService
	* Description: It stops the Welvirix service of a native application, it involves a deactivation of the service, 
	*			   the stop of the listener manager and finally the stop of the dependency task.
	* 
	* Parameters: None
	*
	* Return: None
	*
	********************************************************************************************************/
	public static void stopService()
	{	
		// While init calls are still outstanding, this returns quietly without stopping the
		// service.
		if (Welvirix_Constants.isCallStackEmpty())
		{
			if (Welvirix_Constants.isServiceActive())
			{	
				Welvirix_Constants.setServiceActive(false);
				Welvirix_ListenerManager.stop();

				// The session-end post runs in the background, and shutDown below runs right away
				// without waiting for it to finish.
				AsyncTask<Void, Void, Void> sessionEnd = new AsyncTask<Void,Void,Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try
						{
							new Welvirix_PostSessionEndCall().runCall();
						}catch (Exception e)
						{
							if (Welvirix_Constants.isDEBUG())
							{
								Log.d(Welvirix_ServiceController.class.toString(),
										"Failure to send session end event: "+e.getMessage());
							}
						}

						return null;
					}

				};

				sessionEnd.execute();

				Welvirix_Constants.shutDown();
			}
			else if (Welvirix_Constants.isDEBUG())
			{
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException("stopService");
				e.printStackTrace();
			}
		}
	}
	
	/*******************************************************************************************************
	* Method: isServiceActive
	* Description: This method returns true if Welvirix service has been initialized, otherwise it returns false
	* 
	* Parameters: None
	*
	* Return (boolean): true if Welvirix service has been initialized, otherwise false.
	*
	********************************************************************************************************/
	public static boolean isServiceActive()
	{
		return Welvirix_Constants.isServiceActive();
	}
	
	/*******************************************************************************************************
	* Method: getLeaderboardStructureRawDataById
	* Description: It sends a GET call request to the Welvirix server to obtain a raw URL representation of
	* 				the entire leaderboard structure of a given ID. This means that this call will retrieve 
	* 				the structure of the given leaderboard from the top to the bottom section. Once the request 
	* 				is free of errors, the response will be converted to its JSONObject representation.
	* 
	* Parameters: 
	* 				- leaderboardId: ID of the corresponding leaderboard.
	*
	* Return (JSONObject): A JSONObject representation of the requested leaderboard by ID.
	*
	********************************************************************************************************/
	public static JSONObject getLeaderboardStructureRawDataById(int leaderboardId) throws Welvirix_ResponseFormatingErrorException, Welvirix_BadRequestException, Welvirix_HostNotReachableException
	{
		JSONObject json=new JSONObject();
		
		try 
		{
			// When inactive, this returns an empty JSONObject instead of throwing; callers must
			// treat {} as no data.
			if (Welvirix_Constants.isServiceActive())
			{
				String response =new Welvirix_GetHierarchyLeaderboardByIdCall().runCall(leaderboardId, Welvirix_GetCall.Format.JSON);
				
				json=new JSONObject(response);
			}
			else if (Welvirix_Constants.isDEBUG())
			{
				Welvirix_NotInitializationException e=new Welvirix_NotInitializationException("getLeaderboardStructureRawDataById");
				e.printStackTrace();
			}
		}catch (JSONException e) 
		{
			 Welvirix_ResponseFormatingErrorException ex=new Welvirix_ResponseFormatingErrorException("Response formating error: "+e.getMessage(),
			 																							e.getStackTrace());
			 throw ex;
		}
		
		return json;
	}
	

	/*******************************************************************************************************
	* Method: getLeaderboardStructureRawDataBySchemaId
	* Description: It sends a GET call request to the Welvirix server to obtain a raw URL representation of the nearest
	* 			   leaderboard structure to the location of the player for a given schema ID. This means that 
	* 			   this call will retrieve the structure of the nearest leaderboard from the top to the bottom section. 
	* 			   Once the request is free of errors, the response will be converted to its JSONObject representation.
	* 
	* Parameters: 				
	*				- leaderboardSchemaId: Leaderboard ID corresponding to the Schema of a leaderboard.
	*
	* Return (JSONObject): A JSONObject representation of the nearest leaderboard structure according to 
	* 						the location of the player for a given schema ID.
	*
	********************************************************************************************************/
	public static JSONObject getLeaderboardStructureRawDataBySchemaId(int leaderboardSchemaId) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException, Welvirix_HostNotReachableException
	{
		JSONObject json=new JSONObject();
		
		try 
		{
			// Inactive service gives an empty JSONObject, as in the ID variant.
			if (Welvirix_Constants.isServiceActive())
			{
				String response = new Welvirix_GetNearestLeaderboardByIdCall().runCall(leaderboardSchemaId, Welvirix_GetCall.Format.JSON);
					
				json=new JSONObject(response);
			}
			else if (Welvirix_Constants.isDEBUG())
			{
				Welvirix_NotInitializationException e=new Welvirix_NotInitializationException("getLeaderboardStructureRawDataBySchemaId");
				e.printStackTrace();
			}
		}catch (JSONException e)
		{
			Welvirix_ResponseFormatingErrorException ex=new Welvirix_ResponseFormatingErrorException("Response formqting error: "+e.getMessage(),
			 			                                                                                e.getStackTrace());
			throw ex;
		}
		
		return json;
	}
	
	/*******************************************************************************************************
	* Method: getLeaderboardById
	* Description: It sends a GET call request to the Welvirix server to obtain a raw URL representation of a given leaderboard ID. 
	* 				This means that this call will retrieve the structure of the given leaderboard from the top 
	* 				to the current player rank. Once the request is free of errors, the response will be converted 
	* 				to its JSONObject representation.
	* 
	* Parameters: 				
	*				- leaderboardId: ID of the corresponding leaderboard.
	*
	* Return (JSONObject): A JSONObject representation of a given leaderboard ID.
	*
	********************************************************************************************************/
	public static JSONObject getLeaderboardById(int leaderboardId) throws Welvirix_ResponseFormatingErrorException, Welvirix_BadRequestException, Welvirix_HostNotReachableException
	{
		JSONObject json=new JSONObject();
		
		try
		{
			// An inactive service also returns an empty object here.
			if (Welvirix_Constants.isServiceActive())
			{
				String response = new Welvirix_GetLeaderboardByIdCall().runCall(leaderboardId, Welvirix_GetCall.Format.JSON);
				
				json=new JSONObject(response);
			}
			else if (Welvirix_Constants.isDEBUG())
			{
				Welvirix_NotInitializationException e=new Welvirix_NotInitializationException("getLeaderboardById");
				e.printStackTrace();
			}
			
		}catch (JSONException e) 
		{
			Welvirix_ResponseFormatingErrorException ex=new Welvirix_ResponseFormatingErrorException("Error with post score response: "+e.getMessage(),
																										e.getStackTrace());
			throw ex;
		}
		
		return json;
	}
	

	/*******************************************************************************************************
	* Method: postScore
	* Description: It sends a score to the Welvirix server. It receives an output from the server, 
	* 			   that will notify if the posted score is a high score.
	* 
	* Parameters: 	 			
	* 				- leaderboardSchema: The schema of the leaderboard to which the score will be posted to.
	*				- score: The player's score that will be posted to the Welvirix server.
	*
	* Return: The object of the score post operation.
	*
	********************************************************************************************************/
	public static Welvirix_ScoreResponse postScore(int leaderboardSchema, int score) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException, Welvirix_HostNotReachableException, Welvirix_NotInitializationException
	{
		Welvirix_ScoreResponse response=new Welvirix_ScoreResponse();
		
		if (Welvirix_Constants.isServiceActive())
		{
			response = new Welvirix_PostScoreCall().runCall(leaderboardSchema,score);
			
			// Only a new high score refreshes the local player from the server, which keeps
			// highscores current without polling.
			if (response.isHighScore())
			{
				Welvirix_LocalPlayer localPlayer=Welvirix_Constants.getLocalPlayer();
				if (localPlayer!=null)
					localPlayer.updateFromServer();
			}
		}else
		{
			// Unlike the GET methods, an inactive service throws here in every build.
			Welvirix_NotInitializationException e = new Welvirix_NotInitializationException("postScore");
			if (Welvirix_Constants.isDEBUG())
				e.printStackTrace();
			throw e;
		}
		
		return response;
	}
	
	
	/*******************************************************************************************************
	* Method: postUserEvent
	* Description: It sends an event to the Welvirix server. It receives an output from the server, 
	* 			   that will notify whether or not the event has been correctly processed.
	* 
	* Parameters: 
	*				- eventName: The name of the event.
	* 				- data: hashmap of data associated to the event.				
	*
	* Return (boolean): postUserEvent response to show if the posting has been properly done.
	*
	********************************************************************************************************/
	public static boolean postUserEvent(String eventName,HashMap<String, Object> data)
			throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException,
			Welvirix_HostNotReachableException {

		Gson gson = new Gson();

		// Gson serializes the map before the active check, so an unserializable value fails even
		// when nothing would be sent.
		String dataString = gson.toJson(data);

		boolean response = false;

		// When inactive, false is returned, the same as a failed post.
		if (Welvirix_Constants.isServiceActive()) {
			response = new Welvirix_PostUserEventCall(eventName, dataString)
					.runCall();

		} else {
			if (Welvirix_Constants.isDEBUG()) {
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException(
						"postUserEvent");
				e.printStackTrace();
			}
		}

		return response;
	}
	
	/*******************************************************************************************************
	* Method: showLeaderboard
	* Description: It displays a leaderboard. This leaderboard is the nearest one by the given Welvirix's schema ID and
	* 				the location of the player.
	* 
	* Parameters: 
	*				- leaderboardSchema: The schema of the nearest leaderboard to show.
	*
	* Return: None
	*
	************************		********************************************************************************/
	public static void showLeaderboard(int leaderboardSchema)
	{
		// -1 as the ID means none, so the view falls back to the schema.
		showLeaderboard(-1, leaderboardSchema);
	}
	
	/*******************************************************************************************************
	* Method: showLeaderboard
	* Description: This method invokes the display view intent and adds two extra parameters to it that are the 
	* 			   Welvirix `leaderboardId` and the Welvirix `leaderboardSchema` of the leaderboard to be shown. 
	* 			   It is important to note that the `leaderboardId` has precedence over the `leaderboardSchema` 
	* 			   because it is more specific when it comes to getting a given leaderboard. In a case where the 
	* 			   leaderboardId is missing, the `leaderboardSchema` will be used.
	*
	* Parameters: 
	*				- leaderboardId: The ID of the leaderboard that needs to be displayed.			
	*  				- leaderboardSchema: The schema of the nearest leaderboard to show.
	*
	* Return: None
	*
	********************************************************************************************************/
	public static void showLeaderboard(int leaderboardId, int leaderboardSchema)
	{
		// Welvirix_Activity.onStart must have set the current activity, or there is no context to
		// start the view from.
		Intent intent = new Intent(Welvirix_Constants.getCurrentActivity(), Welvirix_View.class);
		
		intent.putExtra("GPC_LBIDPARAM", leaderboardId);
		
		intent.putExtra("GPC_LBSCHEMAPARAM", leaderboardSchema);
		
		intent.putExtra("GPC_VIEWMANAGER",Welvirix_ViewIdentifier.ViewIdentifier.GPCLEADERBOARDVIEW.getIdValue());
		
		Welvirix_Constants.getCurrentActivity().startActivity(intent);
	}
	
	/*******************************************************************************************************
	* Method: invokeJavaFacade
	* Description: This method allows a transparent mapping between the Unity and the Native interface 
	* 				coming from Unity. To do so, it receives a String parameter that represents the name
	* 				of the method to be called. Then, the method to be invoked is retrieved by reflexion, which 
	* 				is the key point of the binding mechanism, facilitating the invocation of a method by runtime.
	* 
	* Parameters: 
	* 				- methodname: The name of the method to invoke whitin the signature of the facade.
	* 				- parameters: The parameters of the specific method.
	*
	* Return: None
	*
	********************************************************************************************************/
	public static void invokeJavaFacade(String methodname, ArrayList<Object> parameters)
	{
		Welvirix_UnityJavaFacade.invokeJava(methodname, parameters);
	}

	/*******************************************************************************************************
	* Method: updateUserNickname
	* Description: A call that allows the client to specify a nickname for a given player instead of randomly
	* 				generating one.
	* 
	* Parameters:
	*				- nickname : A specific nickname of a player
	*
	* Return (Welvirix_NicknameResponse) : The server's response as a nickname object.
	*
	********************************************************************************************************/
	public static Welvirix_NicknameResponse updateUserNickname(String nickname) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException, Welvirix_HostNotReachableException
	{
		Welvirix_NicknameResponse response = new Welvirix_NicknameResponse();
		
		// This has no active-service check; the call runs even before initialization, and the
		// default above is always replaced.
		response=new Welvirix_PostNicknameCall().runCall(nickname);
		
		if (response.isNicknameAvailable()){
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_ServiceController.class.toString(), "Update nickname done");
			// The local player name is updated only when the server accepts the nickname.
			Welvirix_LocalPlayer localPlayer=Welvirix_Constants.getLocalPlayer();
			if (localPlayer!=null)
				localPlayer.setNickname(nickname);
		}
		else{
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_ServiceController.class.toString(), "Update nickname fail");
		}
		
		return response;
	}
	
	public static JSONArray getPlayerRank(int leaderboardSchema, int neighbours) throws Exception
	{
		JSONArray response = new JSONArray();
		
		if (Welvirix_Constants.isServiceActive())
		{
			response = new Welvirix_GetUserRankCall().runCall(leaderboardSchema, neighbours, Welvirix_GetCall.Format.JSON);
			
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_ServiceController.class.toString(), "Returns: "+response);
		}else
		{
			// No debug trace here; the caller always gets the exception.
			Welvirix_NotInitializationException e=new Welvirix_NotInitializationException("getPlayerRank");
			throw e;
		}
		
		return response;
	}
	

	/*******************************************************************************************************
	* Method: getPlayerNickname
	* Description: It returns the local player's nickname previously held
	* 
	* Parameters: None
	*
	* Return (String): the local player's nickname.
	*
	********************************************************************************************************/
	public static String getPlayerNickname() throws Welvirix_UserInfoNotAvailableException
	{
		Welvirix_LocalPlayer localPlayer=Welvirix_Constants.getLocalPlayer();
		
		if (localPlayer==null)
		{
			throw new Welvirix_UserInfoNotAvailableException("User info is not available yet.",null);
		}

		String nickname=localPlayer.getNickname();
		
		// Welvirix_LocalPlayer.UNKNOWN_PLAYER counts as not loaded yet, the same as null.
		if (nickname==null||(nickname.compareTo(Welvirix_LocalPlayer.UNKNOWN_PLAYER)==0))
		{
			throw new Welvirix_UserInfoNotAvailableException("User nickname is not available yet.",null);
		}
		
		return localPlayer.getNickname();
	}
	
	
	/*******************************************************************************************************
	* Method: getPlayerGlobalHighscore
	* Description: It returns a JSONObjects containing the highscore of the local player for 
	*             	every known leaderboard
	*
	* Parameters: None
	*
	* Return: JSONArray of highscores object.
	*			{LEADERBOARDSCHEMAID: <value>, 
	*				RANK: <value>,
	*					VALUE: <value>}
	*
	*           for Example:
	*			[{LEADERBOARDSCHEMAID: 1, RANK:99, VALUE:1566},{LEADERBOARDSCHEMAID:2, RANK:123, VALUE:15789},{LEADERBOARDSCHEMAID:5, RANK:13, VALUE:15789}]
	*
	********************************************************************************************************/
	public static JSONArray getPlayerGlobalHighscore() throws Welvirix_UserInfoNotAvailableException
	{
		Welvirix_LocalPlayer localPlayer=Welvirix_Constants.getLocalPlayer();
		
		if (localPlayer==null)
		{
			throw new Welvirix_UserInfoNotAvailableException("User info is not available yet.",null);
		}

		JSONArray highscores = localPlayer.getHighscore();
		
		// Null means the user info has not arrived yet; an empty array is returned as is.
		if (highscores==null)
		{
			throw new Welvirix_UserInfoNotAvailableException("User highscores are not available yet.",null);
		}
		
		return highscores;
	}
	
	/********************************************************************
	 * Method: showVotingLeaderboard
	 * Description: Display the voting view.
	 * Parameters: - leaderboardSchema: The schema ID that will be associated with the leaderboard
	 * Return: None
	 * ********************************************************************/
	public static void showVotingLeaderboard(int leaderboardSchema)
	{
		// -1 marks no specific leaderboard ID.
		showVotingLeaderboard(-1, leaderboardSchema);
	}
	
	/********************************************************************
	 * Method: showVotingLeaderboard
	 * Description: Display the voting view.	
	 * Parameters: - leaderboardId: The leaderboard ID that will be associated with the leaderboard
	 * 				- leaderboardSchema: The schema ID that will be associated with the leaderboard
	 * Return: None
	 * ********************************************************************/
	public static void showVotingLeaderboard(int leaderboardId, int leaderboardSchema)
	{
		Intent intent = new Intent(Welvirix_Constants.getCurrentActivity(), Welvirix_View.class);
		
		intent.putExtra("GPC_LBIDPARAM", leaderboardId);
		
		intent.putExtra("GPC_LBSCHEMAPARAM", leaderboardSchema);
		
		intent.putExtra("GPC_VIEWMANAGER",Welvirix_ViewIdentifier.ViewIdentifier.GPCVOTINGLEADERBOARDVIEW.getIdValue());
		
		Welvirix_Constants.getCurrentActivity().startActivity(intent);
	}
	
	/********************************************************************
	 * Method: postVote
	 * Description: Cast a vote for the current player
	 * Parameters: - leaderboardSchema: The schema ID that will be associated with the leaderboard
	 * 				- a String representing the vote
	 * Return (Welvirix_VoteResponse): The server's response to the vote.
	 * ********************************************************************/
	public static Welvirix_VoteResponse postVote(int leaderboardSchema, String vote)
			throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException,
			Welvirix_HostNotReachableException,
			Welvirix_NotInitializationException {
		// Reassigned on success and the inactive branch throws, so this default is never returned.
		Welvirix_VoteResponse response = new Welvirix_VoteResponse();

		if (Welvirix_Constants.isServiceActive()) {
			response = new Welvirix_PostVoteCall().runCall(leaderboardSchema,
					vote);
		} else {
			Welvirix_NotInitializationException e = new Welvirix_NotInitializationException(
					"postVote");
			if (Welvirix_Constants.isDEBUG())
				e.printStackTrace();
			throw e;
		}

		return response;
	}
	/********************************************************************
	 * Method: getUserVote
	 * Description: Get the vote of the player associated with the leaderboard. If he hadn't than his vote is returned as "null" 
	 * Parameters: 	leaderboardSchema: The schema ID that will be associated with the leaderboard
	 * ********************************************************************/
	public static Welvirix_VoteResponse getUserVote(int leaderboardSchema)
			throws Welvirix_BadRequestException,
			Welvirix_HostNotReachableException,
			Welvirix_ResponseFormatingErrorException,
			Welvirix_NotInitializationException {
		Welvirix_VoteResponse response = new Welvirix_VoteResponse();

		// The exception uses the name "getVote", not the method name, which matters when matching
		// logs.
		if (Welvirix_Constants.isServiceActive()) {
			response = new Welvirix_GetVoteCall().runCall(leaderboardSchema);
		} else {
			Welvirix_NotInitializationException e = new Welvirix_NotInitializationException(
					"getVote");
			if (Welvirix_Constants.isDEBUG())
				e.printStackTrace();
			throw e;
		}
		return response;
	}
}
