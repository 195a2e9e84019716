/*
 * When a failed request allows retries, this handler logs in again and resends the same request
 * with itself as the fail handler. It does so at most once per 30 seconds across all the requests
 * it handles.
 */
package com.obvivex.tksuite.pbx.classic;

import com.obvivex.tksuitesync.http.Request;
import com.obvivex.tksuitesync.http.RequestFailHandler;
import com.obvivex.tksuitesync.http.ResponseHandler;
import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;

import java.util.HashMap;

public class RetryRequestFailHandler implements RequestFailHandler {

	private AbstractTkSuiteAccount account;
	private long lastRetry = 0;
	
	public RetryRequestFailHandler(AbstractTkSuiteAccount account) {
		this.account = account;
	}
	
	@Override
	public void handle(Request request, ResponseHandler responseHandler, boolean noretry) {
		if(!noretry) {
			long timestamp = System.currentTimeMillis();
			
			// lastRetry starts at 0, so the first failure retries. A later failure within 30000 ms
			// of the last retry is dropped, e.g. one 10 s after a retry does nothing.
			if(timestamp - lastRetry > 30000) {
				account.login();
				account.httpClient().initiateJSONRequest(request, responseHandler, this, new HashMap<String, String>(), true);
				this.lastRetry = timestamp;
			}
		}
	}

}
