package com.welvirix.service;

import org.json.JSONObject;

/**
 * The result of the welvirix service after a vote is being cast.
 * 
 */
public class Welvirix_VoteResponse {

	/**
	 * These fields are package-visible, so code in com.welvirix.service can set them directly.
	 */
	String choice;	
	boolean firstCast;
	int leaderboardSchema;
	JSONObject leaderboardInfo;
	int clientId;
	int userId;
		
	/**
	 * With no arguments, choice and leaderboardInfo stay null and the numbers stay 0 and false.
	 */
	public Welvirix_VoteResponse() {
		super();
	}
	
	/**
	 * The argument order differs from the field order: userId comes before leaderboardInfo, and
	 * clientId is last.
	 */
	public Welvirix_VoteResponse(String choice, boolean firstCast, int leaderboardSchema, int userId, JSONObject leaderboardInfo, int clientId) {
		super();
		this.choice = choice;
		this.firstCast = firstCast;
		this.leaderboardSchema = leaderboardSchema;
		this.leaderboardInfo = leaderboardInfo;
		this.clientId = clientId;
		this.userId = userId;
	}

	/**
	 * Voting choice of the player.
	 * 
	 * @return voting choice.
	 */
	public String getChoice() {
		return choice;
	}
	
	/**
	 * If this vote is the first cast from the player on the related leaderboard.
	 * 
	 * @return true/false flag.
	 */
	public boolean isFirstCast() {
		return firstCast;
	}
	
	/**
	 * The voting leaderboard schema id. 
	 *  
	 * @return leaderboard schema
	 */
	public int getLeaderboardSchema() {
		return leaderboardSchema;
	}
	
	/**
	 * The player id. 
	 * 
	 * @return player id.
	 */
	public int getUserId() {
		return userId;
	}
	
	/**
	 * The leaderboard related info.
	 * 
	 * @return voting leaderboard info.
	 */
	public JSONObject getLeaderboardInfo() {
		// This may be null when the empty constructor was used. The facade writes the value into
		// its reply string as is.
		return leaderboardInfo;
	}
	
	/**
	 * The welvirix client id.
	 * 
	 * @return welvirix client id.
	 */
	public int getClientId() {
		return clientId;
	}
	
	
}
