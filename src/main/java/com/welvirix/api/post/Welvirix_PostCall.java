/*
 * Base for POST calls: runPostCall chooses the JSON body, sends it with the query parameters and,
 * when the host cannot be reached, stores score calls for later resending. The body is either a
 * tracked info map collected now and turned into JSON with Gson, or a stored string passed in.
 * saveErroneusCall reads the instance fields trackedInfo, parameters, url and callEventName.
 * Subclasses therefore fill parameters and set url through getCallUrl before a send can fail.
 */
package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.Welvirix_ApiCall;
import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.http.Welvirix_HttpPost;
import com.welvirix.infoManagement.Welvirix_InfoTracker;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_JSONUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class Welvirix_PostCall extends Welvirix_ApiCall{

	/**
	 * Stored body that recoverCall in subclasses sends; saveErroneusCall also writes it into the
	 * saved record as is.
	 */
	public String trackedInfo=null;
	public String callEventName=null;
	/**
	 * Created empty in the constructor and filled in place by subclass getCallParameters, so the
	 * map returned there is this same object.
	 */
	public HashMap<String,String> parameters=null;
	
	protected Welvirix_PostCall(Welvirix_APICallsIdentifier callId,String callEventName){
		super(callId);
		this.parameters=new HashMap<String, String>();
		this.callEventName=callEventName;
	}
	
	protected String runPostCall(String url,HashMap<String,String> parameters,String eventName, String eventData, String trackedInfo,Welvirix_GetCall.Format format) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException,					Welvirix_HostNotReachableException{
		String json=null;
		// The literal "null" means no stored body was given, so the tracked info is collected now
		if(trackedInfo.compareTo("null")==0){
			HashMap<String,Object> trackedInfoHashMap=Welvirix_InfoTracker.getTrackedInfo(this.getCallId().getId(), eventName, eventData);
			Gson gson=new Gson();
			json=gson.toJson(trackedInfoHashMap);
		}else{
			json=trackedInfo;
		}
		try{
			// Any other exception from doHttpPost propagates without saving.
			return Welvirix_HttpPost.doHttpPost(url, json, parameters, format);
		}catch(Welvirix_HostNotReachableException gpcHostNREx){
			if(this.getCallId().getId()==Welvirix_APICallsIdentifier.APICalls.GPCPOSTSCORE){
				// The body sent is what ends up under JSON_DATA in the saved record.
				this.saveErroneusCall(json);
			}
			// The exception is rethrown after saving, so the caller still sees the failure.
			throw gpcHostNREx;
		}
		
	}
	
	protected void saveErroneusCall(String json) throws Welvirix_ResponseFormatingErrorException{		
		HashMap<String,String> gpcApiCallParams=new HashMap<String, String>();
		try{
			gpcApiCallParams.put(Welvirix_RecoverySystem.gpcPOSTJSONDATATAG,				json);
			gpcApiCallParams.put(Welvirix_RecoverySystem.gpcPOSTJSONTRACKEDTAG,		this.trackedInfo);
			JSONStringer stringer=new JSONStringer();
			Welvirix_JSONUtils.toJSON(this.parameters,stringer);
			// Parameters are kept as one JSON string so the record stays a flat map of strings.
			gpcApiCallParams.put(Welvirix_RecoverySystem.gpcAPICALLPARAMS, stringer.toString());
			gpcApiCallParams.put(Welvirix_RecoverySystem.gpcPOSTURL,					url);
			String callId=this.getCallId().toString();
			gpcApiCallParams.put(Welvirix_RecoverySystem.gpcCALLID,					callId);
			// A null event name is stored as an empty string.
			if(this.callEventName==null){
				gpcApiCallParams.put(Welvirix_RecoverySystem.gpcAPICALLNAME,		"");
			}else{
				gpcApiCallParams.put(Welvirix_RecoverySystem.gpcAPICALLNAME,		this.callEventName);
			}
			Welvirix_RecoverySystem.saveErroneusCall(callId, gpcApiCallParams);
		}catch(JSONException jsonEx){
			if(Welvirix_Constants.isDEBUG()){
				Log.d(Welvirix_PostCall.class.toString(), "Imposible to save an erroneus call: "+this.getCallId().toString()+"//"+String.valueOf(trackedInfo)+"Problem: "+jsonEx.getMessage());
			}	
		}
		
	}
	
	/**
	 * Sets the field that recoverCall in subclasses sends as the body.
	 */
	public void setTrackedInfo(String trackedInfo){
		this.trackedInfo=trackedInfo;
	}
	
	/**
	 * Sets the url that recoverCall in subclasses posts to and that saveErroneusCall records.
	 */
	public void setUrl(String url){
		this.url=url;
	}
	
	/**
	 * Replaces the instance map that recoverCall sends and that subclass getCallParameters fill.
	 */
	public void setParameters(HashMap<String,String> parameters){
		this.parameters=parameters;
	}
	
}
