/*
 * Wraps a native sync session for one account. Callers collect folder names, start the session
 * against the host's sync URL, query progress and target while it runs, then end it to destroy the
 * native handle, which leaves the pointer at 0. getURI prefers the URI the native session reports
 * and falls back to one built from the account's host.
 */
package com.obvivex.tksuitesync.sync;

import android.content.SyncResult;

import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;

import java.util.Vector;

public class Session {
	private AbstractTkSuiteAccount account;
	private Vector<String> folders = new Vector<String>();
	private int ptr;
	public SyncResult syncResult;
	
	/**
	 * Phase codes returned by native response processing, which SyncManager uses to decide whether
	 * another message follows. Codes 4 and 7 to 9 have no constant here.
	 */
	public class Phase {
		public static final int ERROR = -1;
		public static final int INITIALIZATION = 0;
		public static final int SYNC = 1;
		public static final int MAPPING = 2;
		public static final int MAPPING2 = 3;
		public static final int FINISHING = 5;
		public static final int FINISHING2 = 6;
		public static final int DONE = 10;
	}
	
	public Session(AbstractTkSuiteAccount account, SyncResult syncResult) {
		this.account = account;
		ptr = TKSuiteJNI.syncmanagerCreateSession(account.getPtr());
		this.syncResult = syncResult;
	}
	
	public void addFolderToSync(String folderName) {
		folders.add(folderName);
	}
	
	public void start() {
		String[] foldersToSync = new String[folders.size()];
		// Folders go to the native start call in the order they were added.
		folders.toArray(foldersToSync);
		TKSuiteJNI.syncmanagerStartSync(ptr, account.getPtr(), account.getHost().syncURL(), foldersToSync);
	}
	
	public void end() {
		TKSuiteJNI.syncmanagerDestroySession(ptr);
		ptr = 0;
	}
	
	@Override
	protected void finalize() throws Throwable {
	}
	
	public int getPtr() {
		return ptr;
	}
	
	public int getProgress() {
		return TKSuiteJNI.syncmanagerGetSessionProgress(ptr);
	}
	
	public int getProgressMax() {
		return TKSuiteJNI.syncmanagerGetSessionProgressMax(ptr);
	}
	
	public String getTargetUri() {
		return TKSuiteJNI.syncmanagerGetSessionTargetUri(ptr);
	}
	
	private String getSyncURI() {
		Host host = account.getHost();
		boolean useSsl = account.getUseSsl();
		
		String scheme = useSsl ? "https://" : "http://";
		String hostName = host.getName();
		int port = host.getPort();
		return scheme + hostName + ":" + port + "/" + "sync";
	}
	
	public String getURI() {
		String uriFromSession = TKSuiteJNI.syncmanagerGetSessionURI(ptr);
		// An empty native URI selects the one built from the account's host settings.
		if (uriFromSession.isEmpty()) {
			return getSyncURI();
		} else {
			return uriFromSession;
		}
	}
	
	public AbstractTkSuiteAccount getAccount() {
		return account;
	}
}
