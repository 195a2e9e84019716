/*
 * Parses a reply body as JSON. A top-level "result" object goes to the subclass's success method,
 * which decides the return value. Otherwise the "fault" object, or null if it is absent, goes to
 * onFault and false is returned. A body that is not a JSON object also returns false.
 */
package com.obvivex.tksuite.pbx.classic;

import com.obvivex.tksuitesync.http.ResponseHandler;
import com.obvivex.tksuitesync.http.TkSuiteHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class ClassicResponseHandler implements ResponseHandler {

	/**
	 * Decodes with the platform default charset. Returns null when the body parses to a non-object
	 * such as an array, or when parsing fails.
	 */
	private JSONObject parseJSON(byte[] bodyData) {
		String body = new String(bodyData);
		
		JSONObject response = null;
		
		try {
			response = (JSONObject) new JSONTokener(body).nextValue();
		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}
		catch(ClassCastException notAJSONObject) {
			return null;
		}
		
		return response;
	}
	
	private boolean fail(JSONObject response) {
		JSONObject errorData = null;
		
		try {
			errorData = response.getJSONObject("fault");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		onFault(errorData);
		return false;
	}

	public abstract boolean success(JSONObject result);
	
	public void onFault(JSONObject faultData) { }

	@Override
	public final boolean handle(TkSuiteHttpResponse response) {
		JSONObject parsedResponse = parseJSON(response.getBodyData());
		
		if(parsedResponse != null) {
			JSONObject result;
			
			try {
				result = parsedResponse.getJSONObject("result");
				return success(result);
			}
			catch (JSONException e) {
				return fail(parsedResponse);
			}
		} else {
			//TODO: notify about malformed api data
			return false;
		}
	
	}

}
