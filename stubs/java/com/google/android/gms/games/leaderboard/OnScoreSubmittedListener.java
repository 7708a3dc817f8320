// Stand-in for Google Play games' com.google.android.gms.games.leaderboard.OnScoreSubmittedListener (old API).
package com.google.android.gms.games.leaderboard;

public interface OnScoreSubmittedListener
{
	void onScoreSubmitted(int statusCode, SubmitScoreResult result);
}
