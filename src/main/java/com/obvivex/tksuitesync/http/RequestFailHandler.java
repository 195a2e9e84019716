package com.obvivex.tksuitesync.http;

/**
 * Called when every retry fails or the response handler returns false; noretry is passed
 * through unchanged.
 */
public interface RequestFailHandler {
	public void handle(Request request, ResponseHandler handler, boolean noretry);
}
