// Stand-in for the Play games sample helper (com.google.example.games.basegameutils.GameHelper): the
// members the plug-in calls. Signing in succeeds only when Play services is present.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;

public class GameHelper
{
	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/** Result code of a games screen whose client must connect again (e.g. the player switched account there). */
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	private Activity activity;
	private GameHelperListener listener;
	private GamesClient gamesClient;
	private boolean debugLog;
	private String debugTag;
	/** Set once the user asked to sign in; the helper then signs in again on every start. */
	private boolean connectOnStart;

	public GameHelper(Activity activity)
	{
		this.activity = activity;
	}

	public void enableDebugLog(boolean enabled, String tag)
	{
		debugLog = enabled;
		debugTag = tag;
	}

	public void setup(GameHelperListener listener, int clientsToUse, String... additionalScopes)
	{
		this.listener = listener;
		gamesClient = new GamesClient(activity);
	}

	public void onStart(Activity act)
	{
		activity = act;
		if (connectOnStart)
			connect();
	}

	public void onStop()
	{
		gamesClient.disconnect();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_RECONNECT_REQUIRED)
		{
			gamesClient.disconnect();
			connect();
		}
	}

	public boolean isSignedIn()
	{
		return gamesClient.isConnected();
	}

	public void beginUserInitiatedSignIn()
	{
		connectOnStart = true;
		connect();
	}

	public GamesClient getGamesClient()
	{
		return gamesClient;
	}

	private void connect()
	{
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (status == ConnectionResult.SUCCESS)
		{
			gamesClient.connect();
			listener.onSignInSucceeded();
		} else
		{
			if (debugLog)
				Log.d(debugTag, "Sign-in failed: " + GooglePlayServicesUtil.getErrorString(status));
			connectOnStart = false;
			listener.onSignInFailed();
		}
	}
}
