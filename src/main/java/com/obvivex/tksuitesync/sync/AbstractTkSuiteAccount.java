/*
 * Wraps a native TK-Suite account handle together with the server settings and credentials used to
 * reach it. The constructor creates the native account and, when databases are enabled, prepares
 * the local device mapping. The finalizer destroys that handle, so the value from getPtr stays
 * valid only while this object is reachable. Subclasses supply login, session id and connection
 * state, and isOnline is derived from the session id.
 */
package com.obvivex.tksuitesync.sync;

import com.obvivex.tksuitesync.http.ConnectionStateListener;
import com.obvivex.tksuitesync.http.TkSuiteHttpClient;
import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;

public abstract class AbstractTkSuiteAccount {
	private boolean useSsl;
	private Host host;
	private int accountPtr;
	private boolean withDatabases;
	private String accountId;
	/**
	 * Stays -1 unless the constructor runs with withDatabases set.
	 */
	private int deviceId = -1;
	private String login;
	private String password;
	private TkSuiteHttpClient tkSuiteHttpClient;
	
	public abstract ConnectionState connectionState();
	
	public abstract void login();
	
	public abstract String sessionId();

	public AbstractTkSuiteAccount(String login, String password, String accountId, Host host, ConnectionStateListener connectionStateListener, boolean useSsl, boolean withDatabases) {
		this.login = login;
		this.password = password;
		
		this.host = host;
		this.useSsl = useSsl;
		this.withDatabases = withDatabases;
		this.accountId = accountId;
		
		// The native handle must exist before mappingPrepare, which takes it as its first
		// argument.
		accountPtr = TKSuiteJNI.accountCreate(login, password, accountId, withDatabases);
		if (withDatabases) {
			deviceId = TKSuiteJNI.mappingPrepare(accountPtr, "android:local", "local");
		}
		tkSuiteHttpClient = new TkSuiteHttpClient(connectionStateListener);
	}
	
	@Override
	protected void finalize() throws Throwable {
		TKSuiteJNI.accountDestroy(accountPtr);
	}
	
	public boolean isOnline() {
		return sessionId() != null;
	}
	
	public String getUrl(String urn) {
		String host = getHost().getName();
		String port = Integer.toString(getHost().getPort());
		
		String url = useSsl ? "https" : "http";
		url += "://" + host + ":" + port + "/" + urn;
		return url;
	}
	
	public Host getHost() {
		return host;
	}
	
	public boolean getUseSsl() {
		return useSsl;
	}
	
	public int getPtr() {
		return accountPtr;
	}
	
	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public String userId() {
		return TKSuiteJNI.accountUserId(accountPtr);
	}
	
	public String getAccountId() {
		return accountId;
	}

	public int deviceId() {
		return deviceId;
	}
	
	public TkSuiteHttpClient httpClient() {
		return tkSuiteHttpClient;
	}
	
	
}
