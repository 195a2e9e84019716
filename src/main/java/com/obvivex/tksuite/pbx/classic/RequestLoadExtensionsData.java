/*
 * Builds the body that asks the PBX for its extension list. It carries only the current session id
 * under "auth", read when toJSON is called. With no session the sid is null, and org.json's put
 * then drops the key, which leaves "auth" empty.
 */
package com.obvivex.tksuite.pbx.classic;

import com.obvivex.tksuitesync.http.RequestData;
import com.obvivex.tksuitesync.sync.SessionIdContainer;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLoadExtensionsData implements RequestData {

	private SessionIdContainer sessionIdContainer;
	
	public RequestLoadExtensionsData(SessionIdContainer sessionIdContainer) {
		this.sessionIdContainer = sessionIdContainer;
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject requestJSON = new JSONObject();
		JSONObject authJSON = new JSONObject();
		
		String sessionId = sessionIdContainer.getSessionId();
		
		try {

			authJSON.put("sid", sessionId);
			requestJSON.put("auth", authJSON);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return requestJSON;
	}

	@Override
	public String method() {
		return "?method=pbx_get_extensions";
	}

}
