/*
 * Records whether any request failed. The flag starts true, any call to handle sets it false for
 * good, and ClassicAccount.verify reads it after login.
 */
package com.obvivex.tksuite.pbx.classic;

import com.obvivex.tksuitesync.http.Request;
import com.obvivex.tksuitesync.http.RequestFailHandler;
import com.obvivex.tksuitesync.http.ResponseHandler;

public class VerifyFailHandler implements RequestFailHandler {

	private boolean success = true;
	
	@Override
	public void handle(Request request, ResponseHandler responseHandler, boolean noretry) {
		success = false;
	}
	
	public boolean successful() {
		return success;
	}

}
