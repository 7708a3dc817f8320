/*
 * Checks two rules the jobs depend on. First, init calls are counted on a stack that stop and
 * pause must unwind before the service really stops. Second, a score post that fails to reach the
 * server is saved in shared preferences and sent again at the next init. A third test posts a
 * score and a nickname while the local player is null.
 */
package com.welvirix.service;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.welvirix.WelvirixTestSupport;
import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.welvirix.WelvirixServer;

/** The rules the jobs rest on: the init call stack, and the replay of score posts that could not be sent. */
@RunWith(RobolectricTestRunner.class)
public class WelvirixRulesTest extends WelvirixTestSupport
{
	@Test
	public void serviceStopsOnlyWhenEveryInitIsMatchedAndRestartClearsTheStack()
	{
		initUnity();
		invoke("initService");
		assertEquals("[\"onServiceInitialized:\",true]", reply("onServiceInitialized"));
		// initUnity plus one more initService leaves the counter at 2.
		assertEquals(2, Welvirix_Constants.getCALLSTACKCOUNTER());
		invoke("stopService");
		assertTrue(Welvirix_ServiceController.isServiceActive());
		// One stop only lowers the count: the service stays active and no stopped callback is
		// sent.
		assertFalse(unread().contains("onServiceStopped"));
		invoke("pauseService");
		// With one init left, pauseService ends the service and answers stopped.
		assertEquals("[\"onServiceStopped:\",true]", reply("onServiceStopped"));
		invoke("stopService");
		assertEquals("[\"onServiceStopped:\",true]", reply("onServiceStopped"));
		// The extra stopService still answers stopped, and the counter ends at 0.
		assertEquals(0, Welvirix_Constants.getCALLSTACKCOUNTER());
		Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.UNITY);
		Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.UNITY);
		assertEquals(2, Welvirix_Constants.getCALLSTACKCOUNTER());
		// Restart drops the stacked inits: after two direct inits the counter ends at 1.
		assertTrue(Welvirix_ServiceController.restartService(Welvirix_Constants.RunningSource.UNITY));
		settle();
		assertTrue(Welvirix_ServiceController.isServiceActive());
		assertEquals(1, Welvirix_Constants.getCALLSTACKCOUNTER());
	}

	@Test
	public void scorePostThatCannotReachTheServerIsReplayedAtTheNextInit() throws Exception
	{
		SharedPreferences prefs = host.getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, 0);
		initUnity();
		WelvirixServer.stop();
		invoke("postScore", 2000, 11);
		// With the server down, the reply has leaderboard id -1, no high score, and the failure
		// message.
		assertEquals("[\"postScore:\",-1,false,11,\"Request failure: Not posible to reach the Welvirix's API.\"]", reply("postScore"));
		JSONObject saved = new JSONObject(prefs.getString("Welvirix_RecoveryFile", ""));
		// Saved records are keyed by a name that starts with POST_SCORE::.
		assertTrue(saved.keys().next().startsWith("POST_SCORE::"));
		// The record keeps the body that was sent.
		JSONObject sent = new JSONObject(new JSONObject(saved.getString(saved.keys().next())).getString("JSON_DATA"));
		assertTrue(sent.has("client") && sent.getJSONObject("device").has("oudid"));
		startServer();
		invoke("stopService");
		reply("onServiceStopped");
		// With the server back, a new init replays the saved post and empties the record.
		initUnity();
		assertEquals("", prefs.getString("Welvirix_RecoveryFile", ""));
		invoke("getLeaderboardById", 111);
		// The replayed score now shows on board 111.
		assertTrue(reply("getLeaderboardById").contains("\"value\":2000"));
	}

	@Test
	public void highScoreAndNicknameBeforeThePlayerIsLoaded()
	{
		initUnity();
		// Even with no local player loaded, posting a score and renaming both succeed.
		Welvirix_Constants.localPlayer = null;
		invoke("postScore", 300, 12);
		assertEquals("[\"postScore:\",112,true,12,\"done\"]", reply("postScore"));
		invoke("updateNickname", "Early");
		assertEquals("[\"updateNickname:\",true,\"none\",true,\"Early\",\"\"]", reply("updateNickname"));
	}
}
