/*
 * Pairs a request body with its account. The target URL is the account's JSON contact URL followed
 * by the body's method query, e.g. contactUrl() + "?method=tksuite_create_session".
 */
package com.obvivex.tksuite.pbx.classic;

import com.obvivex.tksuitesync.http.Request;
import com.obvivex.tksuitesync.http.RequestData;

public class ClassicRequest implements Request {

	private ClassicAccount account;
	private RequestData data;
	
	public ClassicRequest(ClassicAccount account, RequestData data) {
		this.account = account;
		this.data = data;
	}
	
	@Override
	public RequestData getData() {
		return data;
	}

	@Override
	public String getURL() {
		return account.contactUrl() + data.method();
	}
	
	@Override
	public ClassicAccount getAccount() {
		return account;
	}
	
}
