/*
 * Reads "sid" and "salt" from the create-session result and starts authentication with them and
 * the same fail handler. If either field is missing it returns false and sends no authentication
 * request.
 */
package com.obvivex.tksuite.pbx.classic;

import com.obvivex.tksuitesync.http.RequestFailHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateSessionResponseHandler extends ClassicResponseHandler {

	private ClassicPBX pbx;
	private RequestFailHandler fail;

	public CreateSessionResponseHandler(ClassicPBX pbx, RequestFailHandler fail) {
		this.pbx = pbx;
		this.fail = fail;
	}

	@Override
	public boolean success(JSONObject result) {
		
		try {
			String sessionId = result.getString("sid");
			String salt = result.getString("salt");
			
			pbx.authenticateSession(sessionId, salt, fail);
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
	}

}
