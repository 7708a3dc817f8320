/*
 * Wraps one value of the ViewIdentifier enum, which gives each view kind a text label and an int
 * value. toString returns the label, and the no-argument constructor uses the unknown view.
 */
package com.welvirix.objectsIdentifier;

public class Welvirix_ViewIdentifier {

	private ViewIdentifier id;

	public Welvirix_ViewIdentifier()
	{
		this.id=ViewIdentifier.GPCUNKNOWNVIEW;
	}

	public Welvirix_ViewIdentifier(ViewIdentifier newId){
		this.id=newId;
	}

	public ViewIdentifier getId(){
		return this.id;
	}

	@Override
	public String toString(){
		return id.getIdDescription();
	}

	public static enum ViewIdentifier
	{
		GPCLEADERBOARDVIEW ("LEADERBOARD_VIEW",0),
		GPCVOTINGLEADERBOARDVIEW ("VOTING_LEADERBOARD_VIEW",1),
		GPCUNKNOWNVIEW ("UNKNOWN_VIEW",2);

		private String idText;
		private int idValue;

		ViewIdentifier (String text,int newValue){
			idText=text;
			idValue = newValue;
		}
		public String getIdDescription(){
			return this.idText;
		}
		public int getIdValue(){
			return this.idValue;
		}

		/**
		 * Linear scan on idValue; for example 1 gives GPCVOTINGLEADERBOARDVIEW, and any value
		 * outside 0 to 2 gives null.
		 */
		public static ViewIdentifier getIdentifierFromValue(int value){
			for (ViewIdentifier checkedViewIdentifier : ViewIdentifier.values()){
				if (checkedViewIdentifier.getIdValue()==value) return checkedViewIdentifier;
			}
			return null;
		}
	}
}
