// Stand-in for Google Play games' com.google.android.gms.games.GamesClient (old API): the members the
// plug-in and the GameHelper stand-in call. The games screens are intents for Play services.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;

public class GamesClient
{
	public static final int STATUS_OK = 0;
	public static final int STATUS_NETWORK_ERROR_OPERATION_DEFERRED = 5;

	private final Context context;
	private boolean connected;

	public GamesClient(Context context)
	{
		this.context = context;
	}

	public void connect()
	{
		connected = true;
	}

	public void disconnect()
	{
		connected = false;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public Intent getAchievementsIntent()
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
	}

	public Intent getAllLeaderboardsIntent()
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
	}

	/** Without a network the submission is deferred, and the status says so. */
	public void submitScoreImmediate(OnScoreSubmittedListener listener, String leaderboardId, long score)
	{
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		int status = network != null && network.isConnected() ? STATUS_OK : STATUS_NETWORK_ERROR_OPERATION_DEFERRED;
		listener.onScoreSubmitted(status, new SubmitScoreResult());
	}
}
