/*
 * Holder for a session id string that can be set and read back.
 */
package com.obvivex.tksuitesync.sync;

public interface SessionIdContainer {
	public void setSessionId(String sessionId);
	public String getSessionId();
}
