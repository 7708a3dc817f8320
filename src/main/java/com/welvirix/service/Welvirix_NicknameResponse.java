/*
 * Holds a server answer on whether a requested nickname is free, together with a suggested
 * alternative.
 */
package com.welvirix.service;

public class Welvirix_NicknameResponse {
	boolean nicknameAvailable;
	String suggestedNickname;
	
	/**
	 * With no arguments the nickname counts as unavailable and the suggestion falls back to
	 * "Player".
	 */
	public Welvirix_NicknameResponse()
	{
		nicknameAvailable=false;
		suggestedNickname="Player";
	}
	
	public Welvirix_NicknameResponse(boolean response)
	{
		nicknameAvailable = response;
		suggestedNickname = "Player";
	}
	
	public Welvirix_NicknameResponse(boolean response, String suggestion)
	{
		nicknameAvailable = response;
		suggestedNickname = suggestion;
	}
	
	public boolean isNicknameAvailable()
	{
		return nicknameAvailable;
	}
	
	public String getSuggestedNickname()
	{
		return suggestedNickname;
	}
}
