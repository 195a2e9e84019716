/*
 * A single JSON request: its target URL, its body source and its owning account.
 */
package com.obvivex.tksuitesync.http;

import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;

public interface Request {
	public String getURL();
	public RequestData getData();
	public AbstractTkSuiteAccount getAccount();
}
