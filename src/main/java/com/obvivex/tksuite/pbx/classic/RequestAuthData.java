/*
 * Builds the authenticate-session body, nested under "auth": the user name, the password hashed
 * with the server's salt by Password.md5PasswordWithSalt, and the session id. The hash is computed
 * once in the constructor. The sid is read from the container on each toJSON call, so it reflects
 * the id stored by authenticateSession.
 */
package com.obvivex.tksuite.pbx.classic;

import com.obvivex.tksuitesync.http.RequestData;
import com.obvivex.tksuitesync.sync.SessionIdContainer;
import com.obvivex.tksuitesync.util.Password;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAuthData implements RequestData {

	private SessionIdContainer sessionIdContainer;

	private String user;
	private String pwd;
	
	public RequestAuthData(SessionIdContainer sessionIdContainer, String login, String password, String salt) {
		this.sessionIdContainer = sessionIdContainer;
		this.user = login;
		this.pwd = Password.md5PasswordWithSalt(password, salt);
	}
	
	public String getUser() {
		return user;
	}

	public String getPassword() {
		return pwd;
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject jrequest = new JSONObject();	
		JSONObject auth = new JSONObject();
		
		try {
			auth.put("pwd", pwd);
			auth.put("sid", sessionIdContainer.getSessionId());
			auth.put("user", user);
			jrequest.put("auth", auth);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jrequest;
	}

	@Override
	public String method() {
		return "?method=tksuite_authenticate_session";
	}

}
