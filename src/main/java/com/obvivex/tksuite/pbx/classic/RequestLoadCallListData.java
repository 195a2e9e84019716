/*
 * Builds the caller-list request for a set of extension numbers. It holds the session id under
 * "auth", a fixed limit of 100, contact resolution turned on, and the extensions as a JSON array.
 */
package com.obvivex.tksuite.pbx.classic;

import com.obvivex.tksuitesync.http.RequestData;
import com.obvivex.tksuitesync.sync.SessionIdContainer;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestLoadCallListData implements RequestData {

	private SessionIdContainer sessionIdContainer;
	/**
	 * Held by reference, so the array reflects the set's contents when toJSON runs, not when this
	 * object was built.
	 */
	private Set<Integer> extensions;
	 
	public RequestLoadCallListData(SessionIdContainer sessionIdContainer, Set<Integer> extensions) {
		this.sessionIdContainer = sessionIdContainer;
		this.extensions = extensions;
	}

	private JSONArray extensionsToJSON() {
		JSONArray extensionsJSON = new JSONArray();
		
		for(Integer extension : extensions) {
			extensionsJSON.put(extension);
		}
		
		return extensionsJSON;
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject requestJSON = new JSONObject();
		JSONObject authJSON = new JSONObject();
		
		// The sid is read at serialization time, so it is the id the PBX holds when the request
		// body is built.
		String sessionId = sessionIdContainer.getSessionId();
		
		try {
			authJSON.put("sid", sessionId);
			
			requestJSON.put("limit", 100);
			requestJSON.put("resolve_contact", true);
			requestJSON.put("extensions", extensionsToJSON());
			requestJSON.put("auth", authJSON);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return requestJSON;
	}

	@Override
	public String method() {
		return "?method=contact_get_callerlist";
	}

}
