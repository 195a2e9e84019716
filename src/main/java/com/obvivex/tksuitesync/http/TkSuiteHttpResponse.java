package com.obvivex.tksuitesync.http;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class TkSuiteHttpResponse {
	private HashMap<String, String> headers;
	private byte[] bodyData;

	public TkSuiteHttpResponse(HttpResponse response) throws IOException {
		headers = new HashMap<String, String>();

		// When a header name repeats, only the last value is kept.
		for (Header header : response.getAllHeaders()) {
			headers.put(header.getName(), header.getValue());
		}

		HttpEntity entity = response.getEntity();
		// A reply without a body, such as 204 No Content, has no entity: its body is empty.
		if (entity == null) {
			bodyData = new byte[0];
			return;
		}
		// The whole body is read into memory; an IOException while reading reaches the caller.
		bodyData = EntityUtils.toByteArray(entity);
		entity.consumeContent();
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public byte[] getBodyData() {
		return bodyData;
	}
}
