/*
 * Connects one classic PBX account to the shared CTI account base. Login, call-list loading, CTI
 * manager access and the session id are passed through to a ClassicPBX, while this class keeps the
 * set of extension numbers the user chose not to watch. That set is restored from a serialized
 * file at construction and changed by watchExtension and unwatchExtension. loadCallList hands it
 * to the PBX, and getExtensions uses it to mark each PBX extension as watched or not. Every
 * request issued through login and loadCallList uses the one fail handler chosen at construction.
 */
package com.obvivex.tksuite.pbx.classic;

import android.util.Pair;

import com.obvivex.tksuite.Extension;
import com.obvivex.tksuite.cti.CtiEventListener;
import com.obvivex.tksuite.cti.CtiManager;
import com.obvivex.tksuite.pbx.AbstractTkSuiteCtiAccount;
import com.obvivex.tksuitesync.http.ConnectionStateListener;
import com.obvivex.tksuitesync.http.RequestFailHandler;
import com.obvivex.tksuitesync.sync.ConnectionState;
import com.obvivex.tksuitesync.sync.Host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClassicAccount extends AbstractTkSuiteCtiAccount {
	
	/**
	 * Extension numbers left out of call-list queries. The same set object is returned by
	 * getUnwatchedExtensions and passed to the PBX, so a change made through either path is seen
	 * by both.
	 */
	private Set<Integer> unwatchedExtensions;
	private ClassicPBX pbx;
	
	private RequestFailHandler failHandler;
	
	/**
	 * Constructor for normal use. Failed requests go through a RetryRequestFailHandler, and the
	 * unwatched set is restored from extensions.data in the given directory.
	 */
	public ClassicAccount(String path, String login, String password, String accountId, Host host, ConnectionStateListener stateListener) {
		super(login, password, accountId, host, stateListener, false, true);
		 
		this.pbx = new ClassicPBX(this, host);
		this.failHandler = new RetryRequestFailHandler(this);
		
		unwatchedExtensions = loadUnwatchedExtensions(path + "/extensions.data");
	}

	/**
	 * Used only by verify. The caller supplies the fail handler, there is no state listener, and
	 * the unwatched set is not loaded, so this instance is meant only for a login attempt.
	 */
	private ClassicAccount(String login, String password, String accountId, Host host, RequestFailHandler failHandler, ConnectionStateListener stateListener) {
		super(login, password, accountId, host, stateListener, false, false);
		
		this.pbx = new ClassicPBX(this, host);
		this.failHandler = failHandler;
	
	}
	
	/**
	 * Runs a login on a throwaway account whose VerifyFailHandler turns false once any request
	 * fails. The result shows only the failures reported before login() returned.
	 */
	public static boolean verify(String accountId, String login, String password, Host host) {
		VerifyFailHandler failHandler = new VerifyFailHandler();
		ClassicAccount account = new ClassicAccount(login, password, accountId, host, failHandler, null);
		account.login();
		return failHandler.successful();
	}
	
	/**
	 * Base URL for JSON calls. ClassicRequest appends each request's method query to it, e.g. base
	 * + "?method=pbx_get_extensions".
	 */
	public String contactUrl() {
		return getUrl("json");
	}
	
	/**
	 * Reads a Java-serialized Set<Integer> from the file. A missing file, an I/O error or an
	 * unknown class falls through to a new empty HashSet.
	 */
	private Set<Integer> loadUnwatchedExtensions(String path) {
		File file = new File(path);
		if(file.exists()) {
			
			try (FileInputStream fileInputStream = new FileInputStream(file)) {
				ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
				Set<Integer> unwatchedExtensions = (Set<Integer>) objectInputStream.readObject();
				objectInputStream.close();
				return unwatchedExtensions;
			}
			catch(FileNotFoundException e) {
				e.printStackTrace();
			}
			catch(StreamCorruptedException e) {
				e.printStackTrace();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			catch(ClassNotFoundException e) {
				e.printStackTrace();
			}
			
		}
		
		return new HashSet<Integer>();
	}
	
	@Override
	public void login() {
		pbx.login(failHandler);
	}

	@Override
	public void loadCallList(CtiEventListener ctiEventListener) {
		pbx.loadCallList(unwatchedExtensions, ctiEventListener, failHandler);
	}

	@Override
	public CtiManager ctiManager() {
		return pbx.ctiManager();
	}

	/**
	 * Turns a missing session into "-1", e.g. before the create-session reply arrives or after an
	 * authentication fault has cleared the id.
	 */
	@Override
	public String sessionId() {
		String sessionId = pbx.getSessionId();
		if(sessionId == null) {
			return "-1";
		} else {
			return sessionId;
		}
	}
	
	/**
	 * Reports DISCONNECTED until an authenticate reply has set the PBX flag, whatever state the
	 * HTTP client itself is in.
	 */
	@Override
	public ConnectionState connectionState() {
		if(pbx.authenticated()) {
			return httpClient().getConnectionState();
		} else {
			return ConnectionState.DISCONNECTED;
		}
	}


	/**
	 * Builds display entries from the PBX's (number, name) pairs. When the name differs from the
	 * number, e.g. (21, "Desk"), the label is "Desk / #21". When the name is just the number, e.g.
	 * (21, "21"), the label is "#21". An entry is marked watched unless its number is in
	 * unwatchedExtensions.
	 */
	@Override
	public List<Extension> getExtensions() {
		List<Extension> extensions = new ArrayList<Extension>();
		
		Set<Pair<Integer, String>> pbxExtensions = pbx.getExtensions();
		
		Set<Integer> unwatchedDeleted = new HashSet<Integer>();
		for (Integer unwatched : unwatchedExtensions) {
			if(extensions.contains(unwatched)) {
				unwatchedDeleted.add(unwatched);
			}
		}
		
		unwatchedExtensions.removeAll(unwatchedDeleted);
		
		
		
		for (Pair<Integer, String> extension : pbxExtensions) {
			String name;
			
			if(!extension.first.toString().equals(extension.second)) {
				name = extension.second + " / #" + extension.first;
				extensions.add(new Extension(this, name, extension.first, !unwatchedExtensions.contains(extension.first)));
			}
			else {
				name = "#" + extension.second;
				extensions.add(new Extension(this, name, extension.first, !unwatchedExtensions.contains(extension.first)));
			}
		}
		
		return extensions;
	}

	/**
	 * number autoboxes to Integer, so this calls Set.remove(Object) and removes by value.
	 */
	@Override
	public void watchExtension(int number) {
		unwatchedExtensions.remove(number);
	}

	@Override
	public void unwatchExtension(int number) {
		unwatchedExtensions.add(number);
	}

	/**
	 * Returns the live set rather than a copy, so callers can change which extensions are watched.
	 */
	@Override
	public Set<Integer> getUnwatchedExtensions() {
		return unwatchedExtensions;
	}
}
