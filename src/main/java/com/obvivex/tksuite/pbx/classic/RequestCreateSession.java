/*
 * Body of the first handshake request, which names the requesting device under
 * "requesting_device"; ClassicPBX sends "android". It carries no session id because none exists
 * yet.
 */
package com.obvivex.tksuite.pbx.classic;

import com.obvivex.tksuitesync.http.RequestData;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCreateSession implements RequestData {

	private String device;
	
	public RequestCreateSession(String device) {
		this.device = device;
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject jrequest = new JSONObject();
		
		try {
			jrequest.put("requesting_device", device);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jrequest;
	}

	@Override
	public String method() {
		return "?method=tksuite_create_session";
	}

}
