/*
 * Posts requests through one Apache HttpClient using HTTP/1.1 and reports each connection state
 * change to an optional listener. Both public entry points are synchronized, so requests run one
 * at a time, and each blocks its caller through up to five attempts. initiateJSONRequest
 * serialises the request body to JSON and posts it with retries. It then hands the response to the
 * handler, and sends exhausted retries or a false handler result to the fail handler, or to the
 * log when there is none. rawPost sends given bytes the same way and returns the response or null.
 */
package com.obvivex.tksuitesync.http;

import com.obvivex.tksuitesync.sync.ConnectionState;
import com.obvivex.tksuitesync.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class TkSuiteHttpClient {
	private HttpClient http;
	// Read without the client's lock, which a request holds until it is done.
	private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;
	private ConnectionStateListener stateListener;

	public TkSuiteHttpClient(ConnectionStateListener listener) {
		stateListener = listener;
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		http = new DefaultHttpClient(params);
	}

	/**
	 * Returns null on a caught transport failure and leaves the state DISCONNECTED. Any HTTP
	 * response, including an error status, sets CONNECTED; a body that then can't be read counts as
	 * a transport failure.
	 */
	private TkSuiteHttpResponse postRequest(String url, byte[] data,
			String contentType, Map<String, String> headers) {
		setConnectionState(ConnectionState.TRANSMITTING);
		HttpPost post = new HttpPost(url);

		post.addHeader(new BasicHeader("Content-Type", contentType));
		post.setHeader("Cache-Control", "no-cache, no-store");

		// Caller headers are applied last with setHeader, which replaces same-named headers, so
		// they can override Content-Type and Cache-Control.
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			post.setHeader(entry.getKey(), entry.getValue());
		}

		post.setEntity(new ByteArrayEntity(data));
		try {
			HttpResponse resp = http.execute(post);
			setConnectionState(ConnectionState.CONNECTED);
			return new TkSuiteHttpResponse(resp);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		setConnectionState(ConnectionState.DISCONNECTED);
		return null;
	}
	
	private void setConnectionState(ConnectionState state) {
		this.connectionState = state;
		if(stateListener!=null) {
			stateListener.onStateChange(state);
		}
	}

	private TkSuiteHttpResponse postRequestWithRetries(String url,
			byte[] data, String contentType, Map<String, String> headers) {
		// Five attempts run back to back with no delay. Only a null result, meaning a transport
		// failure, triggers another try; an HTTP error status is returned at once.
		for (int i = 0; i < 5; i++) {
			TkSuiteHttpResponse ret = postRequest(url, data, contentType,
					headers);
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	public synchronized void initiateJSONRequest(Request request,
			ResponseHandler handler, RequestFailHandler failHandler,
			Map<String, String> headers, boolean noretry) {
		String url = request.getURL();

		TkSuiteHttpResponse resp = postRequestWithRetries(url, request.getData().toJSON().toString()
				.getBytes(), ContentType.JSON, headers);

		if (resp != null) {
			boolean complete = handler.handle(resp);
			// A true result ends the call with nothing more done. noretry is never used for the
			// retries here and is only handed to the fail handler.
			if (!complete) {
				if (failHandler != null) {
					failHandler.handle(request, handler, noretry);
				} else {
					Logger.log("Request Failed " + url);
				}
				return;
			}
		} else {
			if (failHandler != null) {
				failHandler.handle(request, handler, noretry);
			} else {
				Logger.log("Request Failed " + url);
			}
		}
	}

	public synchronized TkSuiteHttpResponse rawPost(String url, byte[] data,
			String contentType) {
		// An empty map means no headers beyond Content-Type and Cache-Control.
		return postRequestWithRetries(url, data, contentType,
				new HashMap<String, String>());
	}

	public ConnectionState getConnectionState() {
		return connectionState;
	}
}
