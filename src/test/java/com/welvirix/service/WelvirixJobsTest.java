/*
 * Drives each job the way Unity does, through invoke from WelvirixTestSupport. It reads the
 * callback Unity would get through reply: a JSON array whose first element names the callback.
 * Server-side effects are checked in WelvirixServer's log, whose newest entry last() returns. Most
 * tests call initUnity first; getUserVote shows that a call made before it is answered as the
 * service not being active. The native path is covered by building Welvirix_Activity with
 * Robolectric, and the info and status calls run directly.
 */
package com.welvirix.service;

import static org.junit.Assert.*;

import com.welvirix.WelvirixTestSupport;
import com.welvirix.api.get.Welvirix_GetInfoCall;
import com.welvirix.api.get.Welvirix_GetStatusCall;
import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalio.Welvirix_OpenUDID_manager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.welvirix.WelvirixServer;

/** Jobs W1-W13 as Unity calls them through invokeJava (and natively where the job is native). */
@RunWith(RobolectricTestRunner.class)
public class WelvirixJobsTest extends WelvirixTestSupport
{
	@Test
	public void w1_unityInitStatusStopAndPause()
	{
		invoke("isWelvirixServiceActive");
		// Before any init, the status callback reports false.
		assertEquals("[\"onWelvirixServiceStatusGet:\",false]", reply("onWelvirixServiceStatusGet"));
		initUnity();
		// Init loaded the shipped credentials, made the device id, loaded the player and posted the first session start.
		assertEquals(WelvirixServer.CONSUMER_KEY, Welvirix_Constants.getConsumerKey());
		assertTrue(Welvirix_OpenUDID_manager.isInitialized());
		assertTrue(Welvirix_Constants.getLocalPlayer().getNickname().startsWith("Player"));
		assertEquals("FIRST_SESSION_START", last());
		invoke("isWelvirixServiceActive");
		assertEquals("[\"onWelvirixServiceStatusGet:\",true]", reply("onWelvirixServiceStatusGet"));
		invoke("stopService");
		assertEquals("[\"onServiceStopped:\",true]", reply("onServiceStopped"));
		// onServiceStopped is answered at once, but the session end reaches the server log only
		// after settle() runs the pending work.
		settle();
		assertEquals("SESSION_END", last());
		// After a stop, pauseService restarts the service and answers onServiceInitialized; the
		// second pauseService below stops it again.
		invoke("pauseService");
		assertEquals("[\"onServiceInitialized:\",true]", reply("onServiceInitialized"));
		settle();
		assertEquals("SESSION_START", last());
		invoke("pauseService");
		assertEquals("[\"onServiceStopped:\",true]", reply("onServiceStopped"));
	}

	@Test
	public void w1_nativeActivityStartsPausesStopsAndRestarts()
	{
		// setup() takes the activity through create, start and resume, which starts the service
		// with NATIVE as the running source.
		ActivityController<Welvirix_Activity> activity = Robolectric.buildActivity(Welvirix_Activity.class).setup();
		settle();
		assertTrue(Welvirix_ServiceController.isServiceActive());
		assertEquals(Welvirix_Constants.RunningSource.NATIVE, Welvirix_Constants.getRunningSource());
		// Pausing and stopping the activity stops the service and posts the session end.
		activity.pause().stop();
		settle();
		assertFalse(Welvirix_ServiceController.isServiceActive());
		assertEquals("SESSION_END", last());
		// restartService returns true, and a fresh session start follows.
		assertTrue(Welvirix_ServiceController.restartService(Welvirix_Constants.RunningSource.NATIVE));
		settle();
		assertTrue(Welvirix_ServiceController.isServiceActive());
		assertEquals("SESSION_START", last());
	}

	@Test
	public void w2_postScoreTellsANewHighScoreAndRefreshesThePlayer() throws Exception
	{
		initUnity();
		// The arguments are the score value and the leaderboard schema id. The reply holds
		// leaderboard id 103, the high-score flag, the schema and a status text.
		invoke("postScore", 1500, 3);
		assertEquals("[\"postScore:\",103,true,3,\"done\"]", reply("postScore"));
		// After the post, the local player's high scores are refreshed, with the new best first.
		JSONObject best = Welvirix_Constants.getLocalPlayer().getHighscore().getJSONObject(0);
		assertEquals(3, best.getInt("leaderboardSchemaId"));
		assertEquals(1500, best.getInt("value"));
		// A lower score on the same schema is not a new high score.
		invoke("postScore", 1200, 3);
		assertEquals("[\"postScore:\",103,false,3,\"done\"]", reply("postScore"));
	}

	@Test
	public void w3_leaderboardByIdAndStructureByIdOrSchema() throws Exception
	{
		initUnity();
		invoke("postScore", 900, 4);
		reply("postScore");
		// Board 104 holds the score posted to schema 4. The reply's third element carries its
		// content, with the posted value first in the ranking.
		invoke("getLeaderboardById", 104);
		JSONArray byId = new JSONArray(reply("getLeaderboardById"));
		assertTrue(byId.getBoolean(1));
		assertEquals(900, byId.getJSONObject(2).getJSONObject("leaderboardContent").getJSONArray("ranking").getJSONObject(0).getJSONObject("score").getInt("value"));
		// With a real id, the structure comes back as a list of leaderboards.
		invoke("getStructureLeaderboardsById", 104, 4);
		JSONArray hierarchy = new JSONArray(reply("getStructureLeaderboardsById"));
		assertEquals(104, hierarchy.getJSONObject(2).getJSONArray("leaderboards").getJSONObject(0).getJSONObject("leaderboardMetadata").getInt("id"));
		// With id -1 and only the schema, the reply is a single leaderboard with its metadata.
		invoke("getStructureLeaderboardsById", -1, 4);
		JSONArray nearest = new JSONArray(reply("getStructureLeaderboardsById"));
		assertEquals(104, nearest.getJSONObject(2).getJSONObject("leaderboardMetadata").getInt("id"));
	}

	@Test
	public void w4_postUserEventSendsTheJsonData()
	{
		initUnity();
		// The data includes non-ASCII text, which must reach the server unchanged.
		invoke("postUserEvent", "levelUp", "{\"level\":2,\"club\":\"\u5927\u962a \u20ac\"}");
		assertEquals("[\"postUserEvent:\",true,\"\"]", reply("postUserEvent"));
		// The server logs the event name and then the data; the integer 2 comes back as 2.0, so
		// numbers travel as doubles.
		assertEquals("levelUp {\"level\":2.0,\"club\":\"\u5927\u962a \u20ac\"}", last());
	}

	@Test
	public void w5_updateNicknameAvailableSameOrTakenAndGetNickname()
	{
		initUnity();
		// A free name is accepted, with "none" as the suggestion.
		invoke("updateNickname", "Striker");
		assertEquals("[\"updateNickname:\",true,\"none\",true,\"Striker\",\"\"]", reply("updateNickname"));
		invoke("getNickname");
		assertEquals("[\"getNickname:\",true,\"Striker\",\"\"]", reply("getNickname"));
		// Asking again for the name already held is also accepted.
		invoke("updateNickname", "Striker");
		assertEquals("[\"updateNickname:\",true,\"none\",true,\"Striker\",\"\"]", reply("updateNickname"));
		// Another device (a new device id) asks for the same name.
		invoke("stopService");
		reply("onServiceStopped");
		// Clearing the device-id preferences makes the next init create a new device id, so the
		// server sees a second player.
		host.getSharedPreferences("openudid_prefs", 0).edit().clear().commit();
		initUnity();
		invoke("updateNickname", "Striker");
		// The taken name is refused, and the reply suggests Striker1.
		assertEquals("[\"updateNickname:\",true,\"Striker1\",false,\"Striker\",\"\"]", reply("updateNickname"));
	}

	@Test
	public void w6_getHighscoreListsTheBestScores() throws Exception
	{
		initUnity();
		invoke("getHighscore");
		// Before any score is posted, the high-score list is an empty array.
		assertEquals("[\"getHighscore:\",true,[],\"\"]", reply("getHighscore"));
		invoke("postScore", 700, 5);
		reply("postScore");
		invoke("getHighscore");
		JSONObject best = new JSONArray(reply("getHighscore")).getJSONArray(2).getJSONObject(0);
		// Each entry holds the schema id, the player's rank and the value.
		assertEquals("{\"leaderboardSchemaId\":5,\"rank\":1,\"value\":700}", best.toString());
	}

	@Test
	public void w7_getRankListsThePlayer() throws Exception
	{
		initUnity();
		invoke("postScore", 800, 6);
		reply("postScore");
		// The reply's third element echoes schema 6, and the fourth lists ranked players; the only
		// poster is rank 1.
		invoke("getRank", 6, 2);
		JSONArray rank = new JSONArray(reply("getRank"));
		assertTrue(rank.getBoolean(1));
		assertEquals(6, rank.getInt(2));
		JSONObject player = rank.getJSONArray(3).getJSONObject(0).getJSONObject("playerInfo");
		assertEquals(Welvirix_Constants.getLocalPlayer().getNickname(), player.getString("userNickname"));
		assertEquals(1, player.getInt("userRank"));
	}

	@Test
	public void w11_postVoteFirstAndLaterAndGetUserVote() throws Exception
	{
		invoke("getUserVote", 9);
		// Without init, the reply carries false and a not-active message instead of vote data.
		assertEquals("[\"getUserVote:\",false,\"Welvirix service is not active\"]", reply("getUserVote"));
		initUnity();
		// Every vote reply includes the player id, so the expected strings are built from it.
		int uid = Welvirix_Constants.getLocalPlayer().getId().intValue();
		invoke("getUserVote", 9);
		// Before any vote, the choice is the string "null", first cast is true and the vote counts
		// are empty.
		assertEquals("[\"getUserVote:\",true,\"null\",true,9," + uid + ",7,{\"id\":209,\"votes\":{}},\"done\"]", reply("getUserVote"));
		invoke("postVote", "red", 9);
		assertEquals("[\"postVote:\",true,\"red\",true,9," + uid + ",7,{\"id\":209,\"votes\":{\"red\":1}},\"done\"]", reply("postVote"));
		invoke("postVote", "blue", 9);
		// A second vote replaces the first: the first-cast flag turns false and red's count is
		// gone.
		assertEquals("[\"postVote:\",true,\"blue\",false,9," + uid + ",7,{\"id\":209,\"votes\":{\"blue\":1}},\"done\"]", reply("postVote"));
		invoke("getUserVote", 9);
		assertTrue(reply("getUserVote").startsWith("[\"getUserVote:\",true,\"blue\",false,9,"));
	}

	@Test
	public void w13_appInfoAndStatusCalls() throws Exception
	{
		initUnity();
		// getInfo returns the application name the server holds, and getStatus returns true with
		// the service running.
		assertEquals(WelvirixServer.APP_NAME, new Welvirix_GetInfoCall().runCall());
		assertTrue(new Welvirix_GetStatusCall().runCall());
	}

	private static String last()
	{
		// The newest entry of the server's log.
		return WelvirixServer.log().get(WelvirixServer.log().size() - 1);
	}
}
