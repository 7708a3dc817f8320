/*
 * Wraps one value of the APICalls enum, which pairs each kind of API call with a text label.
 * toString returns that label, and the no-argument constructor uses the unknown value.
 */
package com.welvirix.objectsIdentifier;

public class Welvirix_APICallsIdentifier {
	private APICalls id;
	
	public Welvirix_APICallsIdentifier()
	{
		this.id=APICalls.GPCAPICALLUNKNOWN;
	}
	
	/**
	 * A null newId makes toString throw NullPointerException.
	 */
	public Welvirix_APICallsIdentifier(APICalls newId){
		this.id=newId;
	}
	
	public APICalls getId(){
		return this.id;
	}
	
	@Override
	public String toString(){
		return id.getIdDescription();
	}

	public static enum APICalls
	{
		GPCPOSTSCORE ("POST_SCORE"),
		GPCPOSTVOTE ("POST_VOTE"),
		GPCPOSTPOSITION ("POST_POSITION"),
		GPCPOSTSESSIONSTART ("SESSION_START"),
		GPCPOSTSESSIONEND("SESSION_END"),
		GPCPOSTUSEREVENT ("USER_EVENT"),
		GPCPOSTFIRSTSESSIONSTART ("FIRST_SESSION_START"),
		GPCPOSTLOCATIONENABLED ("LOCATION_ENABLED"),
		GPCPOSTLOCATIONDISABLED ("LOCATION_DISABLED"),
		GPCPOSTNICKNAME ("POST_NICKNAME"),
		GPCGETUSERINFO("GET_USERINFO"),
		GPCGETINFO ("GET_INFO"),
		GPCGETSTATUS ("GET_STATUS"),
		GPCGETLEADERBOARDBYID ("GET_LEADERBOARDBYID"),
		GPCGETNEARESTLEADERBOARDBYID ("GET_NEARESTLEADERBOARDBYID"),
		GPCGETNEARESTVOTINGLEADERBOARDBYID ("GET_NEARESTVOTINGLEADERBOARDBYID"),
		GPCGETHIERARCHYLEADERBOARDBYID ("GET_HIERARCHYLEADERBOARDBYID"),
		GPCGETHIERARCHYVOTINGLEADERBOARDBYID ("GET_HIERARCHYVOTINGLEADERBOARDBYID"),
		GPCGETUSERRANK ("GET_RANK"),
		GPCGETVOTE ("GET_VOTE"),
		GPCAPICALLUNKNOWN ("UNKOWN_WELVIRIX_CALL");

		private String idText;

		APICalls (String text){
			idText=text;
		}
		public String getIdDescription(){
			return this.idText;
		}
		
		/**
		 * Scans every constant for an exact, case-sensitive label match; for example "POST_VOTE"
		 * gives GPCPOSTVOTE. Text that matches no label returns null, and null text throws
		 * NullPointerException. It is an instance method, so it needs some constant to be called
		 * on.
		 */
		public APICalls getIdFromString(String text){
			for (APICalls valueToCheck : values()){
				if (text.compareTo(valueToCheck.idText) == 0) return valueToCheck;
			}
			return null;
		}
	}
}
