/*
 * Bridges calls from a Unity game into the Welvirix service and sends each result back to Unity as
 * a message. invokeJava looks up the method name in a fixed name-to-id table and switches on the
 * id. Each case unpacks positional parameters, calls Welvirix_ServiceController, and answers
 * through UnityPlayer.UnitySendMessage to the HandleMessage handler of the GPCNativeUnityManager
 * object. Each answer is a string shaped like a JSON array whose first element is the method or
 * event name followed by a colon. Most cases run their work in AsyncTask.doInBackground, start and
 * restart are posted to the main looper, and a few queries answer on the calling thread.
 * Welvirix_Constants holds the shared state: context, current activity, plugin version and a
 * stack-call counter that dashboards raise and stopping erases.
 */
package com.welvirix.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvirix.error.Welvirix_UserInfoNotAvailableException;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Welvirix_UnityJavaFacade {

	/**
	 * Numeric ids used as the switch labels in invokeJava, so they must stay compile-time
	 * constants and each must be distinct; adding a method means adding an id here, a name below,
	 * an entry in methodIdentifiers and a case.
	 */
	private static final int gpcMethod_ShowLeaderboardId = 0;
	private static final int gpcMethod_PostScoreId = 1;
	private static final int gpcMethod_GetLeaderboardByIdId = 2;
	private static final int gpcMethod_GetStructureLeaderboardByIdId = 3;
	private static final int gpcMethod_PostUserEventId = 4;
	private static final int gpcMethod_InitServiceId = 5;
	private static final int gpcMethod_StopServiceId = 6;
	private static final int gpcMethod_PauseServiceId = 7;
	private static final int gpcMethod_UpdateNicknameId = 8;
	private static final int gpcMethod_GetNicknameId = 9;
	private static final int gpcMethod_GetHighscoreId = 10;
	private static final int gpcMethod_GetRankId = 11;
	private static final int gpcMethod_SetUnityPluginVersionId = 12;
	private static final int gpcMethod_IsWelvirixServiceActiveId = 13;
	private static final int gpcMethod_ShowVotingLeaderboardId = 14;
	private static final int gpcMethod_PostVoteId = 15;
	private static final int gpcMethod_GetUserVoteId = 16;
	
	/**
	 * Method names exactly as Unity passes them to invokeJava; most are also reused as the first
	 * element of the reply, so changing one changes both the lookup key and the reply tag Unity
	 * parses.
	 */
	private static final String gpcMethod_ShowLeaderboardName = "showLeaderboard";
	private static final String gpcMethod_PostScoreName = "postScore";
	private static final String gpcMethod_GetLeaderboardByIdName = "getLeaderboardById";
	private static final String gpcMethod_GetStructureLeaderboardsByIdName = "getStructureLeaderboardsById";
	private static final String gpcMethod_PostUserEventName = "postUserEvent";
	private static final String gpcMethod_InitServiceName = "initService";
	private static final String gpcMethod_StopServiceName = "stopService";
	private static final String gpcMethod_PauseServiceName = "pauseService";
	private static final String gpcMethod_UpdateNicknameName = "updateNickname";
	private static final String gpcMethod_GetNicknameName = "getNickname";
	private static final String gpcMethod_GetHighscoreName = "getHighscore";
	private static final String gpcMethod_GetRankName = "getRank";
	private static final String gpcMethod_SetUnityPluginVersionName = "setUnityPluginVersion";
	private static final String gpcMethod_IsWelvirixServiceActiveName = "isWelvirixServiceActive";
	private static final String gpcMethod_ShowVotingLeaderboardName = "showVotingLeaderboard";
	private static final String gpcMethod_PostVoteName = "postVote";
	private static final String gpcMethod_GetUserVoteName = "getUserVote";

	/**
	 * Event names used as reply tags for lifecycle and dashboard notifications rather than for
	 * direct method results.
	 */
	private static final String gpcEvent_OnDashboardPresentedName = "onDashboardPresented";
	private static final String gpcEvent_OnDashboardClosedName = "onDashboardClosed";
	private static final String gpcEvent_OnWelvirixServiceInitializedName = "onServiceInitialized";
	private static final String gpcEvent_OnWelvirixServiceStoppedName = "onServiceStopped";
	private static final String gpcEvent_OnWelvirixServiceStatusGetName = "onWelvirixServiceStatusGet";

	/**
	 * Name-to-id table built once in an instance initializer of an anonymous HashMap subclass; the
	 * serialVersionUID exists because HashMap is Serializable and the subclass would otherwise get
	 * a generated one.
	 */
	private static final HashMap<String, Integer> methodIdentifiers = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;

		{
			put(gpcMethod_ShowLeaderboardName, gpcMethod_ShowLeaderboardId);
			put(gpcMethod_PostScoreName, gpcMethod_PostScoreId);
			put(gpcMethod_GetLeaderboardByIdName, gpcMethod_GetLeaderboardByIdId);
			put(gpcMethod_GetStructureLeaderboardsByIdName, gpcMethod_GetStructureLeaderboardByIdId);
			put(gpcMethod_PostUserEventName, gpcMethod_PostUserEventId);
			put(gpcMethod_InitServiceName, gpcMethod_InitServiceId);
			put(gpcMethod_StopServiceName, gpcMethod_StopServiceId);
			put(gpcMethod_PauseServiceName, gpcMethod_PauseServiceId);
			put(gpcMethod_UpdateNicknameName, gpcMethod_UpdateNicknameId);
			put(gpcMethod_GetNicknameName, gpcMethod_GetNicknameId);
			put(gpcMethod_GetHighscoreName, gpcMethod_GetHighscoreId);
			put(gpcMethod_GetRankName, gpcMethod_GetRankId);
			put(gpcMethod_SetUnityPluginVersionName, gpcMethod_SetUnityPluginVersionId);
			put(gpcMethod_IsWelvirixServiceActiveName, gpcMethod_IsWelvirixServiceActiveId);			
			put(gpcMethod_ShowVotingLeaderboardName, gpcMethod_ShowVotingLeaderboardId);
			put(gpcMethod_PostVoteName, gpcMethod_PostVoteId);			
			put(gpcMethod_GetUserVoteName, gpcMethod_GetUserVoteId);			
		}
	};

	
	/**
	 * Entry point called from Unity with a method name and positional arguments; unknown names map
	 * to -1, match no case, and do nothing. Arguments must have the types each case casts to
	 * (Integer or String) at the indexes it reads. Because background tasks read the list later,
	 * the caller should not change it after the call.
	 */
	public static void invokeJava(final String methodname, final ArrayList<Object> parameters) {

		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_UnityJavaFacade.class.toString(), "invokeJava receive " + methodname + " with id " + getMethodIdentifier(methodname));
		}

		// getMethodIdentifier is evaluated again here rather than reusing the logged value, so the
		// lookup happens once or twice depending on the debug flag, with the same result.
		switch (getMethodIdentifier(methodname)) {
			
			case gpcMethod_ShowLeaderboardId: 
			{
				// When the service is inactive this case sends no reply at all, unlike postScore
				// or getRank which report the inactive state.
				if (Welvirix_ServiceController.isServiceActive()) {

					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							// Index 0 is the leaderboard id and index 1 the schema; both must be
							// boxed Integer values or the cast throws.
							int leaderboardId = (Integer) parameters.get(0);
							int leaderboardSchema = (Integer) parameters.get(1);

							try {

								// Raises the shared stack-call counter before the dashboard is
								// shown; stopService and pauseService erase it with
								// eraseStackCall.
								Welvirix_Constants.addStackCall();
								
								Welvirix_ServiceController.showLeaderboard(leaderboardId, leaderboardSchema);

								// A successful show is reported with the onDashboardPresented
								// event tag, not the showLeaderboard method name; the matching
								// close event is sent by sendCloseDashboardEvent.
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcEvent_OnDashboardPresentedName + ":\",true,\"done\"]");
							}
							catch (Exception ex) {
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcEvent_OnDashboardPresentedName +":\",false,\"" + ex.getMessage() + "\"]");
							}
							return null;
						}

					}.execute();
				}
				break;
			}			
			
			// Note the argument order: Unity passes score first and leaderboard id second, while
			// postScore on the controller takes them the other way round.
			case gpcMethod_PostScoreId:
			{
				if (Welvirix_ServiceController.isServiceActive()) {

					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							int score = (Integer) parameters.get(0);
							int leaderboardId = (Integer) parameters.get(1);

							try {

								Welvirix_ScoreResponse response = Welvirix_ServiceController.postScore(leaderboardId, score);

								// Success reply carries the leaderboard id from the response, the
								// high-score flag, the requested id, and "done"; for example, a
								// response for board 7 that is a new high score on a request for
								// board 7 gives ["postScore:",7,true,7,"done"].
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_PostScoreName + ":\"," + response.getLeaderboardId() + "," + 
																																							(response.isHighScore()?"true":"false") + ","+ leaderboardId +"," + "\"" + "done" + "\"]");
							}
							catch (Exception ex) {
								// On failure the response id slot is -1 and the requested
								// leaderboard id is still echoed, so Unity can tell which post
								// failed.
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_PostScoreName + ":\",-1,false," + leaderboardId + ",\"" + ex.getMessage() + "\"]");
							}

							return null;
						}

					}.execute();
									
				} else {
					// With the service inactive no request id is known to the reply, so both id
					// slots are -1.
					UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_PostScoreName + ":\",-1,false,-1,\"Welvirix service is not active\"]");
				}

				break;
			}			
			
			// Replies embed the returned JSONObject directly via its toString, so on success the
			// third element is a JSON object and on failure an empty string.
			case gpcMethod_GetLeaderboardByIdId:
			{
				if (Welvirix_ServiceController.isServiceActive()) {

					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							JSONObject response = new JSONObject();

							int leaderboardId = (Integer) parameters.get(0);

							try {

								response = Welvirix_ServiceController.getLeaderboardById(leaderboardId);

								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetLeaderboardByIdName + ":\",true," + response + ",\"" + "" + "\"]");
							}
							catch (Exception ex) {
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetLeaderboardByIdName + ":\",false,\"\",\"" + ex.getMessage()
										+ "\"]");
							}

							return null;
						}

					}.execute();
				}

				break;
			}			
			
			
			case gpcMethod_GetStructureLeaderboardByIdId:
			{
				if (Welvirix_ServiceController.isServiceActive()) {

					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							JSONObject response = new JSONObject();

							int leaderboardId = (Integer) parameters.get(0);
							int leaderboardSchemaId = (Integer) parameters.get(1);

							try {

								// A leaderboard id of -1 means look up by schema instead; for
								// example, parameters (-1, 3) fetch the structure for schema 3,
								// while (12, 3) fetch board 12 and ignore the schema.
								if (leaderboardId != -1) {
									response = Welvirix_ServiceController.getLeaderboardStructureRawDataById(leaderboardId);
								} else {
									response = Welvirix_ServiceController.getLeaderboardStructureRawDataBySchemaId(leaderboardSchemaId);
								}

								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetStructureLeaderboardsByIdName + ":\",true," + response + ",\"" + "" + "\"]");
							}
							catch (Exception ex) {
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetStructureLeaderboardsByIdName + ":\",false,\"\",\"" + ex.getMessage()
										+ "\"]");
							}

							return null;
						}

					}.execute();
				}

				break;
			}		
			
			
			// Index 0 is the event name and index 1 a JSON object text holding the event data.
			case gpcMethod_PostUserEventId:
			{
				if (Welvirix_ServiceController.isServiceActive()) {

					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							String eventName = (String) parameters.get(0);

							Gson gson = new Gson();
							// Gson parses the JSON text into a raw HashMap, so numbers arrive as
							// Double; for example "{\"level\":2}" yields level mapped to 2.0.
							HashMap<String, Object> data = gson.fromJson((String) parameters.get(1), HashMap.class);

							boolean response;

							try {

								response = Welvirix_ServiceController.postUserEvent(eventName, data);

								// Reports the boolean returned by postUserEvent, so a completed
								// call can still reply false.
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_PostUserEventName + ":\"," + response + ",\"" + "" + "\"]");

							}
							catch (Exception ex) {
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_PostUserEventName + ":\",false,\"" + ex.getMessage() + "\"]");

							}

							return null;
						}

					}.execute();
									
				}

				break;
			}			
			
			// Startup is posted to the main looper, so it runs on the UI thread after invokeJava
			// has returned, and the initialized event arrives asynchronously.
			case gpcMethod_InitServiceId:
			{
				Handler mHandler = new Handler(Looper.getMainLooper());

				Runnable myRunnable = new Runnable() {
					public void run() {
						
						// Captures the state before initService so the event is sent if the
						// service was already running, or if initService just started it.
						boolean isCurrentServiceActive = false;

						if (Welvirix_ServiceController.isServiceActive()) {
							isCurrentServiceActive = true;
						} 
						
						// Context and activity must be stored before initService runs.
						Welvirix_Constants.setContext(UnityPlayer.currentActivity.getBaseContext());
						Welvirix_Constants.setCurrentActivity(UnityPlayer.currentActivity);
					
						Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.UNITY);
						
						// Example: inactive before, and initService succeeds → event sent;
						// inactive before, and initService fails → no event; already active →
						// event sent regardless.
						if( (!isCurrentServiceActive) && (Welvirix_ServiceController.isServiceActive())) {
							isCurrentServiceActive = true;
						}	
						
						if ( isCurrentServiceActive ) {							
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\""+gpcEvent_OnWelvirixServiceInitializedName+":\",true]");
						}	
	
					}
				};

				mHandler.post(myRunnable);

				break;
			}		
			
			
			// Runs on the calling thread, unlike start; the stack-call counter is cleared before
			// stopping.
			case gpcMethod_StopServiceId:
			{

				if (Welvirix_Constants.isDEBUG()) {
					Log.d(Welvirix_UnityJavaFacade.class.toString(), "Enter in stop service with stack " + Welvirix_Constants.getCALLSTACKCOUNTER());
				}

				Welvirix_Constants.eraseStackCall();

				Welvirix_ServiceController.stopService();

				// The stopped event is only sent when the service actually reports inactive
				// afterwards.
				if (!Welvirix_ServiceController.isServiceActive()) {
					UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\""+gpcEvent_OnWelvirixServiceStoppedName+":\",true]");
				}

				break;
			}		
			
			
			case gpcMethod_PauseServiceId:
			{

				// Stops the service when it is active, otherwise starts it again.

				if (Welvirix_ServiceController.isServiceActive()) {

					// Mirrors the stop case: counter cleared before stopService, event only if the
					// stop took effect.
					Welvirix_Constants.eraseStackCall();

					Welvirix_ServiceController.stopService();

					if (!Welvirix_ServiceController.isServiceActive()) {
						
						UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\""+gpcEvent_OnWelvirixServiceStoppedName+":\",true]");
					}

				} else {

					// Mirrors the start case on the main looper, but sends the initialized event
					// only when the service is active after initService.
					Handler mHandler = new Handler(Looper.getMainLooper());

					Runnable myRunnable = new Runnable() {
						public void run() {

							Welvirix_Constants.setContext(UnityPlayer.currentActivity.getBaseContext());						
							Welvirix_Constants.setCurrentActivity(UnityPlayer.currentActivity);

							Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.UNITY);

							if (Welvirix_ServiceController.isServiceActive()) {
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\""+gpcEvent_OnWelvirixServiceInitializedName+":\",true]");
							}
						}

					};
					mHandler.post(myRunnable);
				}

				break;
			}		
			
			
						
			// Reply layout: tag, success flag, suggested nickname or "none", availability flag,
			// the requested nickname, and an error text.
			case gpcMethod_UpdateNicknameId:
			{

				if (Welvirix_ServiceController.isServiceActive()) {

					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {

							String nickname = (String) parameters.get(0);

							// Created before the try so the catch branch can still read its
							// availability flag and suggestion when updateUserNickname throws.
							Welvirix_NicknameResponse response = new Welvirix_NicknameResponse();
							try {
								response = Welvirix_ServiceController.updateUserNickname(nickname);

								// JSONObject.quote escapes the nickname so quotes or backslashes
								// in it keep the reply parseable; "none" is sent when the nickname
								// was available, otherwise the server's suggestion.
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_UpdateNicknameName + ":\",true,\"" + (response.isNicknameAvailable() ? "none" : response.suggestedNickname)+ "\"," + (response.isNicknameAvailable()?"true":"false") + "," + JSONObject.quote(nickname) + ",\"\"" + "]");

							} 
							catch (Exception ex) {
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_UpdateNicknameName + ":\",false,\"" + (response.isNicknameAvailable() ? "none" : response.suggestedNickname) + "\"," + (response.isNicknameAvailable()?"true":"false") + "," + JSONObject.quote(nickname) + ",\""+ ex.getMessage() + "\"" + "]");
							}

							return null;
						}
					}.execute();
				} 
				else {
					// A fresh response supplies default flag and suggestion values, so the
					// inactive reply has the same shape as the background replies.
					Welvirix_NicknameResponse response = new Welvirix_NicknameResponse();

					UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_UpdateNicknameName + ":\",false,\"" + (response.isNicknameAvailable() ? "none" : response.suggestedNickname) + "\"," + (response.isNicknameAvailable()?"true":"false") + "," + JSONObject.quote((String) parameters.get(0)) + ",\""+ "Welvirix service is not active" + "\"" + "]");
				}

				break;	
			}		
			
			
			// Answers on the calling thread without an AsyncTask.
			case gpcMethod_GetNicknameId:
			{
				if (Welvirix_ServiceController.isServiceActive()) {

					String nickname = "";

					try {

						nickname = Welvirix_ServiceController.getPlayerNickname();

						// The UNKNOWN_PLAYER placeholder counts as not available yet and is
						// reported as failure with an empty nickname.
						if(nickname.compareTo(Welvirix_LocalPlayer.UNKNOWN_PLAYER) != 0) { 
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetNicknameName +":\",true," + JSONObject.quote(nickname) + ",\"" + "" + "\"]");
						}
						else {
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetNicknameName +":\",false,\"" + "" + "\",\"User nickname is not available yet.\"]");
						}
						

					} 
					catch ( Welvirix_UserInfoNotAvailableException ex) {
						UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetNicknameName + ":\",false," + JSONObject.quote(nickname) + ",\"User nickname is not available yet.\"]");
					}
				}
				else {
					UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetNicknameName +":\",false,\"" + "" + "\",\"Welvirix service is not active.\"]");
				}

				break;
			}			
			
			
			// Also answers synchronously; highscore starts as an empty array so every failure
			// reply still carries a JSON array, [].
			case gpcMethod_GetHighscoreId:
			{
				JSONArray highscore = new JSONArray();

				if (Welvirix_ServiceController.isServiceActive()) {
					try {
						highscore = Welvirix_ServiceController.getPlayerGlobalHighscore();

						UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetHighscoreName + ":\",true," + highscore + ",\"" + "" + "\"]");
					}
					catch (Welvirix_UserInfoNotAvailableException ex) {
						UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetHighscoreName + ":\",false,"+ highscore + ",\"" + "User highscores not available yet." + "\"]");
					}
				} 
				else {
					UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetHighscoreName + ":\",false," + highscore + ",\"" + "Welvirix service is not active" + "\"]");
				}
				break;
			}			
					
			
			
			// Index 0 is the leaderboard schema id and index 1 the number of neighbouring entries
			// to include around the player.
			case gpcMethod_GetRankId:
			{

				if (Welvirix_ServiceController.isServiceActive()) {

					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							JSONArray rank = new JSONArray();
							
							int leaderboardSchemaId = (Integer) parameters.get(0);
							int neighbours = (Integer) parameters.get(1);
							try {

								rank = Welvirix_ServiceController.getPlayerRank(leaderboardSchemaId, neighbours);

								// The schema id is echoed as the second element so Unity can match
								// replies to requests; on failure rank is still the initial empty
								// array.
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetRankName + ":\",true,"+leaderboardSchemaId+"," + rank + ",\"" + "" + "\"]");

							} 
							catch (Exception ex) {
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetRankName + ":\",false,"+leaderboardSchemaId+"," + rank +",\"" + ex.getMessage() + "\"]");
							}

							return null;
						}
					}.execute();
				} 
				else {
					UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetRankName + ":\",false," + (Integer)parameters.get(0) +"," + (Integer)parameters.get(1) + ",\"" + "Welvirix service is not active" +"\"]");
				}

				break;
			}
			
			
			// Stores the Unity plugin version in Welvirix_Constants; this case sends no reply.
			case gpcMethod_SetUnityPluginVersionId:
			{

				String version = (String) parameters.get(0);
				Welvirix_Constants.setNonNativeClientVersion(version);

				break;
			}
			
			
			// Status is reported under the onWelvirixServiceStatusGet event tag, not the method
			// name.
			case gpcMethod_IsWelvirixServiceActiveId:
			{

				boolean result = Welvirix_ServiceController.isServiceActive();
				
				UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcEvent_OnWelvirixServiceStatusGetName + ":\"," + (result?"true":"false") + "]");

				break;
			}	
			
			
			// Same flow as showLeaderboard, including the counter increment and the
			// onDashboardPresented reply, but opens the voting leaderboard.
			case gpcMethod_ShowVotingLeaderboardId: {
				if (Welvirix_ServiceController.isServiceActive()) {

					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							int leaderboardId = (Integer) parameters.get(0);
							int leaderboardSchema = (Integer) parameters.get(1);

							try {

								Welvirix_Constants.addStackCall();
								
								Welvirix_ServiceController.showVotingLeaderboard(leaderboardId, leaderboardSchema);

								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcEvent_OnDashboardPresentedName + ":\",true,\"done\"]");
							}
							catch (Exception ex) {
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcEvent_OnDashboardPresentedName +":\",false,\"" + ex.getMessage() + "\"]");
							}
							return null;
						}

					}.execute();
				}

				break;
			}
			
			// Unity passes the choice first and the schema second; the controller's postVote takes
			// them the other way round.
			case gpcMethod_PostVoteId: {
				
				if (Welvirix_ServiceController.isServiceActive()) {

					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							String choice = (String) parameters.get(0);
							int leaderboardSchema = (Integer) parameters.get(1);

							try {

								Welvirix_VoteResponse response = Welvirix_ServiceController.postVote(leaderboardSchema, choice);

								// Reply layout: tag, success, quoted choice, first-cast flag,
								// schema, user id, client id, leaderboard info object, and "done".
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_PostVoteName + ":\"," + "true" + ",\""+ response.getChoice() + "\"" + "," + (response.isFirstCast()?"true":"false") +","+ response.getLeaderboardSchema() + "," + response.getUserId() + "," + response.getClientId() + "," + response.getLeaderboardInfo() + "," + "\"" + "done" + "\"" + "]");

							}
							catch (Exception ex) {
								// Failure fills the same layout with placeholders: empty choice,
								// false, -1 for schema, user and client ids, and an empty JSON
								// object.
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_PostVoteName + ":\"," + "false" + "," + "\"" + "" + "\"" + ",false,-1,-1,-1" + "," + new JSONObject() + "," + "\"" + ex.getMessage() + "\"]");
							}

							return null;
						}
					}.execute();
				}
				else {
					// The inactive reply is shorter than the others, carrying only the tag, false,
					// and the message.
					UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_PostVoteName + ":\"," + "false" + "," + "\"" + "Welvirix service is not active" + "\"]");
				}
				
				break;
			}			
			
			// Fetches the player's existing vote for a schema and replies in the same layout as
			// postVote.
			case gpcMethod_GetUserVoteId: {
				
				if (Welvirix_ServiceController.isServiceActive()) {

					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
																	
							int leaderboardSchema = (Integer) parameters.get(0);

							try {

								Welvirix_VoteResponse response = Welvirix_ServiceController.getUserVote(leaderboardSchema);

								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetUserVoteName + ":\"," + "true" + ",\""+ response.getChoice() + "\"" + "," + (response.isFirstCast()?"true":"false") +","+ response.getLeaderboardSchema() + "," + response.getUserId() + "," + response.getClientId() + "," + response.getLeaderboardInfo() + "," + "\"" + "done" + "\"" + "]");

							}
							catch (Exception ex) {
								UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetUserVoteName + ":\"," + "false" + "," + "\"" + "" + "\"" + ",false,-1,-1,-1" + "," + new JSONObject() + "," + "\"" + ex.getMessage() + "\"]");
							}

							return null;
						}
					}.execute();
				}
				else {
					UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcMethod_GetUserVoteName + ":\"," + "false" + "," + "\"" + "Welvirix service is not active" + "\"]");
				}
				
				break;
			}			
		}
	}

	/**
	 * The containsKey check avoids unboxing the null that get returns for an unknown name, which
	 * would throw; -1 matches no case label.
	 */
	private static int getMethodIdentifier(final String methodName) {
		return methodIdentifiers.containsKey(methodName) ? methodIdentifiers.get(methodName) : -1;
	}

	
	/**
	 * Tells Unity to resume via a "resume:" message with a fixed 0 argument.
	 */
	public static void resumeUnity() {

		UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"resume:\", 0]");
	}
	
	
	/**
	 * Sends the dashboard-closed event that pairs with onDashboardPresented; it is called from
	 * outside invokeJava.
	 */
	public static void sendCloseDashboardEvent() {

		UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"" + gpcEvent_OnDashboardClosedName + ":\",true,\"" + "done" + "\"]");
	}

}
