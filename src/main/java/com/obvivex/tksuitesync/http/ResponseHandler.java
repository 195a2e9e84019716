package com.obvivex.tksuitesync.http;

/**
 * Returning false marks the request as failed, and it is then passed to the fail handler.
 */
public interface ResponseHandler {
	public boolean handle(TkSuiteHttpResponse response);
}
