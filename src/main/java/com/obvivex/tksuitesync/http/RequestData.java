/*
 * The body of a Request; TkSuiteHttpClient posts the string form of toJSON().
 */
package com.obvivex.tksuitesync.http;

import org.json.JSONObject;

public interface RequestData {
	public String method();

	public JSONObject toJSON();
}
