// Stand-in for Google Play games' com.google.android.gms.games.leaderboard.SubmitScoreResult (old API):
// the result handed to OnScoreSubmittedListener; the plug-in reads only the status code beside it.
package com.google.android.gms.games.leaderboard;

public final class SubmitScoreResult
{
}
