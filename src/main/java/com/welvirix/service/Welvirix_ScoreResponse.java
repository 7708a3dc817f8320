/*
 * Holds the outcome of posting a score: whether it became a high score and which leaderboard it
 * went to.
 */
package com.welvirix.service;

public class Welvirix_ScoreResponse {

	boolean highScore;
	int leaderboardId;

	public Welvirix_ScoreResponse(boolean highScore,
	int leaderboardId)
	{
		this.highScore = highScore;
		this.leaderboardId = leaderboardId;
	}

	/**
	 * Defaults to not a high score, with -1 as the leaderboard id.
	 */
	public Welvirix_ScoreResponse() {
		this.highScore = false;
		this.leaderboardId = -1;
	}

	public boolean isHighScore() {
		return highScore;
	}

	public int getLeaderboardId() {
		return leaderboardId;
	}

}
