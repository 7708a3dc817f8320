/*
 * Holds the path segments and query parameter names shared by every API call class. A subclass
 * builds its path by joining segments and stores it in the public url field, which getUrl returns,
 * while the identifier passed to the constructor names which call it is. For example,
 * Welvirix_GetInfoCall joins gpcAPITAG, gpcBASETAG, gpcAPPTAG and gpcINFOTAG into
 * "/v1/base/app/info", or "/winery/v1/base/app/info" when the debug server is selected.
 */
package com.welvirix.api;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

public class Welvirix_ApiCall {

	/**
	 * Chosen once when the class loads, so changing the debug-server setting afterwards does not
	 * change the prefix.
	 */
	protected static final String gpcAPITAG = Welvirix_Constants.isDEBUGSERVER()?"/winery/v1":"/v1";

	protected static final String gpcBASETAG = "/base";

	protected static final String gpcAPPTAG = "/app";

	protected static final String gpcEVENTTAG = "/event";

	protected static final String gpcTRACKTAG = "/track";

	protected static final String gpcSTATUSTAG = "/status";

	protected static final String gpcINFOTAG = "/info";

	protected static final String gpcUSERTAG = "/user";

	protected static final String gpcNICKNAMETAG = "/nickname";

	protected static final String gpcSCORETAG = "/score";

	protected static final String gpcRANKTAG = "/rank";

	protected static final String gpcNEARESTTAG = "/nearest";

	protected static final String gpcPOSITIONTAG = "/position";

	protected static final String gpcLEADERBOARDTAG = "/leaderboard";

	protected static final String gpcLEADERBOARDSTAG = "/leaderboards";

	protected static final String gpcHIERARCHYTAG = "/hierarchy";
	
	protected static final String gpcVOTETAG = "/vote";
	
	protected static final String gpcVOTINGTAG = "/voting";
	
	protected static final String gpcGETTAG = "/get";
	
	protected static final String gpcSETTAG = "/set";


	/**
	 * Query parameter names, used as keys in the map handed to the HTTP layer.
	 */
	protected static final String gpcCKEYPARAM = "ckey";

	protected static final String gpcUIDPARAM = "uid";

	protected static final String gpcCSECRETPARAM = "csecret";

	protected static final String gpcOUDIDPARAM = "oudid";

	protected static final String gpcLLPARAM = "ll";

	protected static final String gpcHOWMANYPARAM = "howMany"; 

	protected static final String gpcHACCPARAM = "hacc";

	protected static final String gpcFORMATPARAM = "format";

	protected static final String gpcNICKPARAM = "nick";

	protected static final String gpcLIDPARAM = "lid";

	protected static final String gpcLSIDPARAM = "lsid";

	protected static final String gpcCHOICEPARAM = "choice";

	protected static final String gpcVALUEPARAM = "value";

	protected static final String gpcSPEEDPARAM = "speed"; 

	protected static final String gpcMAXPARAM = "max";

	protected static final String gpcOFFSETPARAM = "offset";


	/**
	 * Null until a subclass builds its path, so getUrl returns null before that.
	 */
	public String url = null;
	Welvirix_APICallsIdentifier id;

	/**
	 * Protected, so only subclasses and classes of this package can create a call.
	 */
	protected Welvirix_ApiCall(Welvirix_APICallsIdentifier callId) {
		id = callId;
	}

	protected Welvirix_APICallsIdentifier getCallId () {
		return id;
	}


	public String getUrl () {
		return url;
	}
}
