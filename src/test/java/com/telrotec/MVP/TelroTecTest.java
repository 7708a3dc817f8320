/*
 * Robolectric tests of the offer wall, run against a local feed server that lives as long as the
 * class. Before each test, the Unity proxy activity is launched with ScheduleService bound. The
 * wall is requested either through AndroidLibrary or directly through TelroTec, and the tests
 * check its pages and dots, swiping, feed parsing, density scaling, and the install click URL.
 * ShadowLastWebView records which WebView a click loads, so its URL can be read. waitFor polls
 * while running the main looper, because the feed and the icons arrive on background threads.
 */
package com.telrotec.MVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prime31.UnityPlayerProxyActivity;
import com.valtavo.BeALegendFootball.AndroidLibrary;
import com.valtavo.Services.ScheduleService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.telrotec.OffersFeedServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TelroTecTest.ShadowLastWebView.class)
public class TelroTecTest
{
	/** Keeps the WebView an install click loads its URL into. */
	@Implements(WebView.class)
	public static class ShadowLastWebView extends ShadowWebView
	{
		/**
		 * Reset before each test, so no test sees a web view from an earlier one.
		 */
		static WebView last;
		@RealObject WebView real;

		@Implementation
		protected void loadUrl(String url)
		{
			// Calling super keeps the normal shadow record, so getLastLoadedUrl still works.
			super.loadUrl(url);
			last = real;
		}
	}

	/**
	 * Base URL of the feed server, which click URLs are checked against.
	 */
	private static String host;
	private Activity game;

	@BeforeClass
	public static void startFeed() throws Exception
	{
		host = OffersFeedServer.start();
	}

	@AfterClass
	public static void stopFeed()
	{
		OffersFeedServer.stop();
	}

	@Before
	public void startGame()
	{
		Application app = RuntimeEnvironment.getApplication();
		// The activity binds ScheduleService during launch, so its binder is registered before the
		// activity is built.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScheduleService.class),
				Robolectric.setupService(ScheduleService.class).onBind(null));
		game = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
		ShadowLastWebView.last = null;
	}

	@Test
	public void unityCallsPutTheWallOverTheGame() throws Exception
	{
		AndroidLibrary.instance.TelroTecPluginInit("pub1");
		assertEquals(1, AndroidLibrary.instance.TelroTecIsReady());
		AndroidLibrary.instance.TelroTecPluginRequest();
		final ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		// The wall is built from a feed fetched off the main thread, so the test polls until the
		// wall is added.
		waitFor(() -> content.getChildCount() == 1);
		ViewGroup wall = (ViewGroup) content.getChildAt(0);
		HorizontalListView list = list(wall);
		// Pages hold two offers each, so the feed's offers give three pages and three dots.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) wall.findViewById(1001)).getChildCount());
		assertEquals(0, activeDot(wall));

		final View page = list.getChildAt(0);
		assertEquals("Goal Keeper Hero", text(page, 2003));
		assertEquals("Sample Studio One", text(page, 2004));
		assertTrue(texts(page).contains("150 credits"));
		// Long descriptions are cut and end in "...".
		assertTrue(texts(page).contains("Stand between the posts and stop every shot in this fast reflex game. Train your dives, read the strikers and climb the season table to lift the cup at t..."));
		assertEquals("Pocket Stadium", text(page, 3003));
		assertEquals(View.GONE, page.findViewById(3001).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(2001).getVisibility());
		// Icons download on a background thread, so the test waits for the image.
		waitFor(() -> ((ImageView) page.findViewById(2002)).getDrawable() != null);

		page.findViewById(0).performClick();
		String click = shadowOf(ShadowLastWebView.last).getLastLoadedUrl();
		// The click URL names the offer and the publisher, and no bracketed placeholder is left in
		// it.
		assertTrue(click, click.startsWith(host + "/click?id=com.example.offer1&pub=pub1&mac="));
		assertFalse(click, click.contains("["));

		wall.findViewById(6000).performClick();
		assertFalse(wall.getAnimation().hasEnded());
		// Closing first starts an animation; the wall leaves the content view after one second of
		// looper time.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void pagesHoldTwoOffersAndSwipingMovesTheDot() throws Exception
	{
		ViewGroup wall = requestWall();
		HorizontalListView list = list(wall);
		int width = list.getWidth();
		assertTrue(width > 0);
		// A drag of one full width moves one page along; a drag of half a width back is enough to
		// return the dot to page 1.
		drag(list, width);
		assertEquals(1, activeDot(wall));
		drag(list, width);
		assertEquals(2, activeDot(wall));
		View last = list.getChildAt(list.getChildCount() - 1);
		assertEquals("Penalty Cup", text(last, 2003));
		// The last page holds one offer, so it has no second-offer view.
		assertNull(last.findViewById(3003));
		drag(list, -width / 2);
		assertEquals(1, activeDot(wall));

		// An even count fills every page: four offers make two pages and two dots.
		// The first icon's address names the publisher, as click addresses do.
		String four = new String(getClass().getResourceAsStream("/stubs/telrotec/offers.xml").readAllBytes(), "UTF-8");
		File feed = File.createTempFile("offers", ".xml");
		// The icon is named pub1.png, so once [PUBLISHERID] is filled with pub1 the icon address
		// points at this file.
		File icon = new File(feed.getParentFile(), "pub1.png");
		Files.write(icon.toPath(), getClass().getResourceAsStream("/stubs/telrotec/icons/icon1.png").readAllBytes());
		four = four.replace("{HOST}/icons/icon1.png", feed.getParentFile().toURI() + "[PUBLISHERID].png");
		// Removes the feed's last <Offer> and everything after it, closing the document with
		// </Offers>, which leaves four offers.
		Files.write(feed.toPath(), four.replaceAll("(?s)<Offer>(?:(?!<Offer>).)*$", "</Offers>").getBytes("UTF-8"));
		// The wall reads its feed address from this property when it makes a request.
		System.setProperty("telrotec.feed.url", feed.toURI().toString());
		try {
			wall = requestWall();
			assertEquals(2, list(wall).getAdapter().getCount());
			assertEquals(2, ((ViewGroup) wall.findViewById(1001)).getChildCount());
			final View page = list(wall).getChildAt(0);
			waitFor(() -> ((ImageView) page.findViewById(2002)).getDrawable() != null);
		}
		finally {
			OffersFeedServer.start(); // points the setting back at the stand-in
		}
	}

	@Test
	public void rssHandlerCutsLongTextsAndKeepsShortOnes() throws Exception
	{
		// 154 x's followed by "  cut off" make 163 characters; the handler keeps the first 154 and
		// adds "...".
		String longText = "x".repeat(154) + "  cut off";
		File feed = File.createTempFile("feed", ".xml");
		// Prefixed elements in a namespace check that the handler matches on local names.
		Files.write(feed.toPath(), ("<f:Offers xmlns:f='urn:feed'><f:Offer><f:name>  Ace  </f:name><f:text>" + longText
				+ "</f:text><f:credits> 0 </f:credits></f:Offer><f:Offer><f:text>short</f:text><f:stars>4.5</f:stars></f:Offer></f:Offers>").getBytes("UTF-8"));
		ArrayList<Offer> offers = new RssParserSax(feed.toURI().toString()).parse();
		assertEquals(2, offers.size());
		assertEquals("Ace", offers.get(0).getName());
		assertEquals("x".repeat(154) + "...", offers.get(0).getDescription());
		// Names are trimmed but credits are not, and a missing developer reads as the empty
		// string.
		assertEquals(" 0 ", offers.get(0).getCredits());
		assertEquals("short", offers.get(1).getDescription());
		assertEquals("4.5", offers.get(1).getStars());
		assertEquals("", offers.get(1).getDeveloper());
	}

	@Test
	@Config(qualifiers = "tvdpi")
	public void tvDensityScalesTheHeaderByItsOwnFactor() throws Exception
	{
		ViewGroup wall = requestWall();
		// At tvdpi the density is 1.33, so the header is (int) 39.9 = 39 high. The icon's target
		// is (int) 93.1 = 93, which gives a scale of 93/35, and Math.round(35 × 93/35) = 93 pixels
		// wide.
		assertEquals((int) (30f * 1.33f), wall.findViewById(1000).getLayoutParams().height);
		assertEquals(Math.round(35 * ((int) (70f * 1.33f) / 35f)), ((BitmapDrawable) ((ImageView) wall.findViewById(80)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void installFillsTheClickUrlAndStoreLinksLeaveTheWebView() throws Exception
	{
		// The Android id, IMEI and Wi-Fi MAC are set, so the click URL carries all three.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "aid1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei1");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("00:11:22:33:44:55");
		shadowOf((WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		requestWall().findViewById(0).performClick();
		WebView web = ShadowLastWebView.last;
		String click = shadowOf(web).getLastLoadedUrl();
		// The URL ends in an md5 parameter of 20 to 26 characters drawn from 0-9 and a-v.
		assertTrue(click, click.matches("\\Q" + host + "/click?id=com.example.offer1&pub=pub1&mac=00:11:22:33:44:55&imei=imei1&aid=aid1&md5=\\E[0-9a-v]{20,26}"));

		// A market: link is taken out of the web view and opened with ACTION_VIEW; an http link
		// loads in the web view and starts no activity.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.offer1"));
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.offer1", store.getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, host + "/next");
		assertEquals(host + "/next", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	/**
	 * Builds a TelroTec with a delegate that captures the shown view, then waits until the view's
	 * list has children.
	 */
	private ViewGroup requestWall() throws Exception
	{
		final View[] shown = new View[1];
		TelroTec telroTec = new TelroTec(game, "pub1");
		telroTec.delegate = new TelroTecDelegate()
		{
			public void fanXPIsReady(View vista) { shown[0] = vista; }
			public void didFail() { }
		};
		telroTec.request();
		waitFor(() -> shown[0] != null && list((ViewGroup) shown[0]).getChildCount() > 0);
		return (ViewGroup) shown[0];
	}

	/**
	 * Sends a down, two moves and an up one second apart. A positive dx starts at the right edge
	 * and moves left, which scrolls the row forward; the first small move starts the drag, the
	 * second covers the full distance. Posted layouts run afterwards.
	 */
	private static void drag(View view, int dx) throws Exception
	{
		long t = SystemClock.uptimeMillis();
		float x = dx > 0 ? view.getWidth() - 1 : 1, y = view.getHeight() / 2f;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] xs = { x, x - Math.signum(dx) * 20, x - dx, x - dx };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent event = MotionEvent.obtain(t, t + i * 1000, actions[i], xs[i], y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		ShadowLooper.idleMainLooper();
	}

	private static void waitFor(BooleanSupplier condition) throws Exception
	{
		// Polls up to 400 times, 25 ms apart (about 10 s), running the main looper each time, then
		// asserts the condition.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static HorizontalListView list(ViewGroup group)
	{
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof HorizontalListView)
				return (HorizontalListView) group.getChildAt(i);
		return null;
	}

	private static int activeDot(ViewGroup wall)
	{
		ViewGroup dots = (ViewGroup) wall.findViewById(1001);
		int active = -1;
		// The active dot is the one whose top-left pixel is white. The result is -1 when no dot is
		// white and -2 when more than one is.
		for (int i = 0; i < dots.getChildCount(); i++)
			if (((BitmapDrawable) ((ImageView) dots.getChildAt(i)).getDrawable()).getBitmap().getPixel(0, 0) == Color.WHITE)
				active = active == -1 ? i : -2;
		return active;
	}

	private static String text(View page, int id)
	{
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static ArrayList<String> texts(View view)
	{
		// Collects texts depth-first, in child order.
		ArrayList<String> all = new ArrayList<String>();
		if (view instanceof TextView)
			all.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return all;
	}
}
