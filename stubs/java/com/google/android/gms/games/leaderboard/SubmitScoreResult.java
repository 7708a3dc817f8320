// Stand-in for Google Play games' com.google.android.gms.games.leaderboard.SubmitScoreResult (old API):
// the result of a score submission.
package com.google.android.gms.games.leaderboard;

public final class SubmitScoreResult
{
	public final int statusCode;
	public final String leaderboardId;
	public final long rawScore;

	public SubmitScoreResult(int statusCode, String leaderboardId, long rawScore)
	{
		this.statusCode = statusCode;
		this.leaderboardId = leaderboardId;
		this.rawScore = rawScore;
	}
}
