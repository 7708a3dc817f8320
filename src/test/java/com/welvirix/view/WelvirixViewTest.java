/*
 * Checks that the show calls open Welvirix_View with a WebView, and which page it loads. open()
 * takes the activity intent the show call queued in Robolectric's shadow application, builds the
 * view with it and settles. shown() reads the last loadDataWithBaseURL call on the static WebView.
 * Pages come from WelvirixServer; when the server is down they come from a cached copy in shared
 * preferences, and failing that from a bundled error page under android_asset.
 */
package com.welvirix.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.welvirix.WelvirixTestSupport;
import com.welvirix.service.Welvirix_Activity;
import com.welvirix.service.Welvirix_ServiceController;
import com.welvirix.utils.Welvirix_Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stubs.welvirix.WelvirixServer;

/** W9 and W10: Welvirix_View shows the server's leaderboard page, else the cached one, else the bundled error page. */
@RunWith(RobolectricTestRunner.class)
public class WelvirixViewTest extends WelvirixTestSupport
{
	@Test
	public void w9_showLeaderboardOpensTheServersPageAndClosingTellsUnity()
	{
		initUnity();
		invoke("postScore", 1500, 3);
		reply("postScore");
		// With id -1 and schema 3, the page shown is for board 103, where the score was posted.
		invoke("showLeaderboard", -1, 3);
		assertEquals("[\"onDashboardPresented:\",true,\"done\"]", reply("onDashboardPresented"));
		ActivityController<Welvirix_View> view = open();
		ShadowWebView.LoadDataWithBaseURL page = shown();
		// The page is loaded as data, with the server address as its base URL.
		assertEquals(System.getProperty(URL_PROPERTY), page.baseUrl);
		assertTrue(page.data, page.data.contains("<h1>World leaderboard 103</h1>") && page.data.contains("<td>1500</td>"));
		view.get().onBackPressed();
		// Back closes the view, and Unity gets onDashboardClosed.
		assertEquals("[\"onDashboardClosed:\",true,\"done\"]", reply("onDashboardClosed"));
		// The WebView is kept in a local first, because the static field is null once the view is
		// destroyed.
		WebView web = Welvirix_View.mWebView;
		view.pause().stop().destroy();
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertNull(Welvirix_View.mWebView);
	}

	@Test
	public void w10_showVotingLeaderboardOpensTheServersVotingPage()
	{
		initUnity();
		invoke("postVote", "red", 8);
		reply("postVote");
		invoke("showVotingLeaderboard", 208, 8);
		assertEquals("[\"onDashboardPresented:\",true,\"done\"]", reply("onDashboardPresented"));
		open();
		assertTrue(shown().data.contains("<td>red</td><td>1</td>"));
	}

	@Test
	public void pageFallsBackToTheCachedPageThenToTheErrorPage() throws Exception
	{
		initUnity();
		Welvirix_ServiceController.showLeaderboard(3);
		open();
		String served = shown().data;
		// From here on the server is down; the finally block restarts it for later tests.
		WelvirixServer.stop();
		try
		{
			Welvirix_ServiceController.showLeaderboard(3);
			open();
			assertEquals(System.getProperty(URL_PROPERTY), shown().baseUrl);
			// The cached copy of the earlier page is served under the same base URL.
			assertEquals(served, shown().data);
			// Removing the cache key leaves only the bundled error page.
			host.getSharedPreferences("WelvirixSharedPreferences", 0).edit().remove("CACHEHTMLKEY").commit();
			Welvirix_ServiceController.showLeaderboard(3);
			open();
			assertEquals("file:///android_asset/welvirix_www/", shown().baseUrl);
			assertTrue(shown().data.contains("Leaderboard not available"));
		} finally
		{
			startServer();
		}
	}

	@Test
	public void closeEventIsSentOnlyForUnity()
	{
		Robolectric.buildActivity(Welvirix_Activity.class).setup();
		settle();
		assertEquals(Welvirix_Constants.RunningSource.NATIVE, Welvirix_Constants.getRunningSource());
		// With the service started from the native activity, closing the view sends no Unity
		// callback.
		Welvirix_ServiceController.showVotingLeaderboard(8);
		open().get().onBackPressed();
		assertFalse(unread().contains("onDashboardClosed"));
	}

	/** Opens the view that the last show call started. */
	private static ActivityController<Welvirix_View> open()
	{
		Intent intent = shadowOf(host).getNextStartedActivity();
		// The intent must target Welvirix_View; otherwise the show call opened something else.
		assertEquals(Welvirix_View.class.getName(), intent.getComponent().getClassName());
		ActivityController<Welvirix_View> view = Robolectric.buildActivity(Welvirix_View.class, intent).setup();
		settle();
		return view;
	}

	private static ShadowWebView.LoadDataWithBaseURL shown()
	{
		// The static WebView is the one the open view currently holds.
		return shadowOf(Welvirix_View.mWebView).getLastLoadDataWithBaseURL();
	}
}
