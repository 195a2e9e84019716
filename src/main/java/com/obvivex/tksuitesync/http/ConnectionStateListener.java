/*
 * TkSuiteHttpClient calls this on every state change, on the thread making the request.
 */
package com.obvivex.tksuitesync.http;

import com.obvivex.tksuitesync.sync.ConnectionState;

public interface ConnectionStateListener {
	public void onStateChange(ConnectionState state);
}
