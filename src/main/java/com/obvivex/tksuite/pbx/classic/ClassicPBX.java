/*
 * Holds the session state for one classic PBX connection and sends its JSON requests through the
 * account's HTTP client. Login is a two-step handshake: createSession asks for a session,
 * CreateSessionResponseHandler passes the returned sid and salt to authenticateSession, and that
 * method stores the sid and sends salted credentials. The authenticate reply then sets or clears
 * the authenticated flag. Later request bodies read the stored sid through the SessionIdContainer
 * interface. Extension pairs arrive through addExtension and build up in a set that this class
 * never clears.
 */
package com.obvivex.tksuite.pbx.classic;

import android.util.Pair;

import com.obvivex.tksuite.cti.CtiEventListener;
import com.obvivex.tksuite.cti.CtiManager;
import com.obvivex.tksuitesync.http.Request;
import com.obvivex.tksuitesync.http.RequestData;
import com.obvivex.tksuitesync.http.RequestFailHandler;
import com.obvivex.tksuitesync.http.ResponseHandler;
import com.obvivex.tksuitesync.http.TkSuiteHttpClient;
import com.obvivex.tksuitesync.sync.Host;
import com.obvivex.tksuitesync.sync.SessionIdContainer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ClassicPBX implements SessionIdContainer {
	
	/**
	 * (extension number, name) pairs reported for this login, filled in by
	 * RequestLoadExtensionsHandler.
	 */
	private Set<Pair<Integer, String>> extensions;
	private CtiManager ctiManager;

	private ClassicAccount account;
	
	private String sessionId;
	private boolean authenticated;
	
	public ClassicPBX(ClassicAccount account, Host host) {
		this.account = account;
		this.extensions = new HashSet<Pair<Integer, String>>();
		this.ctiManager = new CtiManager(this.account);
		this.authenticated = false;
	}
	
	/**
	 * Package-private so only handlers in this package add to the set. Duplicates merge because
	 * Pair equality compares both members.
	 */
	void addExtension(Pair<Integer, String> extension) {
		extensions.add(extension);
	}
	
	public Set<Pair<Integer, String>> getExtensions() {
		return extensions;
	}
	
	public void login(RequestFailHandler failHandler) {
		createSession(failHandler);
	}

	/**
	 * Second handshake step. The sid is stored before the request is built, so RequestAuthData
	 * reads it from this container when it serializes the body.
	 */
	void authenticateSession(String sessionId, String salt, RequestFailHandler failHandler) {
		setSessionId(sessionId);
		
		TkSuiteHttpClient httpClient = account.httpClient();
		RequestData requestData = new RequestAuthData(this, account.getLogin(), account.getPassword(), salt);
		ResponseHandler handler = new ClassicResponseHandler() {
			@Override
			public void onFault(JSONObject faultData) {
				// A fault reply marks the session unauthenticated, so
				// ClassicAccount.connectionState reports DISCONNECTED, and drops its id, so
				// sessionId() gives "-1" again.
				authenticated = false;
				setSessionId(null);
			}

			// Any reply that carries a result object counts as authenticated. Its contents are not
			// checked.
			@Override
			public boolean success(JSONObject resultData) {
				authenticated = true;
				return true;
			}  
		};
		
		Map<String, String> requestHeaders = new HashMap<String, String>();
		
		Request request = new ClassicRequest(account, requestData);
		// The login requests pass true as the client's last argument, while the extension and
		// call-list loads pass false.
		httpClient.initiateJSONRequest(request, handler, failHandler, requestHeaders, true);
	}
	
	/**
	 * First handshake step. CreateSessionResponseHandler continues to authenticateSession with
	 * this same fail handler.
	 */
	private void createSession(RequestFailHandler failHandler) {
		TkSuiteHttpClient httpClient = account.httpClient();
		RequestData requestData = new RequestCreateSession("android");
		ResponseHandler handler = new CreateSessionResponseHandler(this, failHandler);
		Map<String, String> requestHeaders = new HashMap<String, String>();
		
		Request request = new ClassicRequest(account, requestData);
		httpClient.initiateJSONRequest(request, handler, failHandler, requestHeaders, true);
	}
	
	/**
	 * Asks for the extension list. RequestLoadExtensionsHandler adds each entry it keeps to this
	 * PBX through addExtension.
	 */
	public void loadExtensions(RequestFailHandler failHandler) {
		TkSuiteHttpClient httpClient = account.httpClient();

		RequestLoadExtensionsData data = new RequestLoadExtensionsData(this);
		
		ResponseHandler handler = new RequestLoadExtensionsHandler(this);

		Request request = new ClassicRequest(account, data);
		httpClient.initiateJSONRequest(request, handler, failHandler, new HashMap<String, String>(), false);
	}
	
	/**
	 * Resets the call-entry cache and attaches the listener's observers, asks for the extension
	 * list, and then builds the watched set from the extensions already held. A held number goes
	 * into the set when it is not in unwatchedExtensions, e.g. held {20, 21, 22} with unwatched
	 * {21} sends [20, 22].
	 */
	public void loadCallList(Set<Integer> unwatchedExtensions, CtiEventListener ctiEventListener, RequestFailHandler failHandler) {
		TkSuiteHttpClient httpClient = account.httpClient();
		
		
		ctiManager.callEntries().registerCacheInvalidationObserver(ctiEventListener.invalidateObserver());
		ctiManager.callEntries().clear();
		ctiManager.callEntries().registerModificationObserver(ctiEventListener.modifiedObserver());
		ctiManager.callEntries().registerCacheInvalidationObserver(ctiEventListener.invalidateObserver());
		ctiManager.callEntries().registerRemovalObserver(ctiEventListener.removedObserver());
		
		loadExtensions(failHandler);
		
		Set<Integer> watchedExtensions = new HashSet<Integer>();
		for (Pair<Integer, String> extension : extensions) {
			if(!unwatchedExtensions.contains(extension.first)) {
				watchedExtensions.add(extension.first);
			}
		}
		
		RequestLoadCallListData data = new RequestLoadCallListData(this, watchedExtensions);
		
		// The handler writes entries and contacts into this PBX's CtiManager, the same one that
		// ctiManager() returns.
		ResponseHandler handler = new LoadCallListHandler(account, ctiManager);

		Request request = new ClassicRequest(account, data);
		httpClient.initiateJSONRequest(request, handler, failHandler, new HashMap<String, String>(), false);
	}
	
	public CtiManager ctiManager() {
		return ctiManager;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	/**
	 * Read by ClassicAccount.connectionState. It is true after a successful authenticate reply and
	 * false again after a fault.
	 */
	public synchronized boolean authenticated() {
		return authenticated;
	}
	
}
