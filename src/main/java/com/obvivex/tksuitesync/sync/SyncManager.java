/*
 * Runs the SyncML exchange for one account. issueSync builds a Session listing the users and
 * groups folders plus the requested classes and starts it. It then loops: it sends the native
 * layer's outgoing document over HTTP and feeds the reply back until the returned phase calls for
 * removal. Each round posts a server-phase notification with progress and an object class taken
 * from the session's target URI. issueSync is synchronized, so sessions on one manager do not
 * overlap.
 */
package com.obvivex.tksuitesync.sync;

import android.content.SyncResult;

import com.obvivex.tksuitesync.http.ContentType;
import com.obvivex.tksuitesync.http.TkSuiteHttpResponse;
import com.obvivex.tksuitesync.sync.PlatformSyncNotificationInterface.SyncObjectClass;
import com.obvivex.tksuitesync.sync.PlatformSyncNotificationInterface.SyncOperation;
import com.obvivex.tksuitesync.sync.PlatformSyncNotificationInterface.SyncPhase;
import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;
import com.obvivex.tksuitesync.util.Logger;

import java.util.Collection;

public class SyncManager {
	private Session currentSession;
	private String format;
	private PlatformSyncNotificationInterface syncNotification;
	
	private enum Action { NEXT, REMOVE }
	
	public SyncManager(PlatformSyncNotificationInterface syncNotification) {
		// Read once; contentType maps "xml" to the XML type and any other value to WBXML.
		format = TKSuiteJNI.syncmanagerFormat();
		this.syncNotification = syncNotification;
	}
	
	public PlatformSyncNotificationInterface getSyncNotification() {
		return syncNotification;
	}
	
	public synchronized void issueSync(AbstractTkSuiteAccount account, Collection<String> classNames, SyncResult syncResult) {
		Logger.log("SyncManager: issueSync Account: " + account.getPtr());
		currentSession = new Session(account, syncResult);
	
		// users and groups are always requested, ahead of the caller's classes.
		currentSession.addFolderToSync("users");
		currentSession.addFolderToSync("groups");

		for (String className : classNames) {
			currentSession.addFolderToSync(className);
		}	
		
		Logger.log("SyncManager: start Session: " + currentSession.getPtr());
		currentSession.start();
		
		Action action;
		do {
			String targetUri = currentSession.getTargetUri();
			SyncObjectClass soc = SyncObjectClass.None;
			
			// Checked in the order contact, event, folder, so a URI containing several words takes
			// the first match; a URI with none leaves None.
			if(targetUri.contains("contact")) {
				soc = SyncObjectClass.Contact;
			}
			else if(targetUri.contains("event")) {
				soc = SyncObjectClass.Event;
			}
			else if(targetUri.contains("folder")) {
				soc = SyncObjectClass.Folder;
			}
			
			syncNotification.postNotification(SyncPhase.TkSuiteServer, SyncOperation.Unspecified, soc, currentSession.getProgressMax(), currentSession.getProgress());
			
			action = nextMessage(currentSession);

			Logger.log("SyncManager: message processing result: " + action +  " progress " + currentSession.getProgress() + " max " + currentSession.getProgressMax());
		} while(action != Action.REMOVE);
		
		Logger.log("SyncManager: end Session: " + currentSession.getPtr());
		
		// The native session is ended only once processPhase returns REMOVE.
		currentSession.end();
		currentSession = null;		
	}

	private Action nextMessage(Session session) {
		byte[] data = getDataToSend(session);
		
		Logger.log("SyncManager: sending document "  + session.getPtr());
		
		int phase = sendDocument(session, data);
		
		Logger.log("SyncManager: next phase " + phase + " " + session.getPtr());
		return processPhase(phase);
	}

	private byte[] getDataToSend(Session session) {
		return TKSuiteJNI.syncmanagerGetDataToSend();
	}
	
	private String contentType() {
		String contentType;
		if (format.equals("xml"))
			contentType = ContentType.SYNCXML;
		else
			contentType = ContentType.SYNCWBXML;
		return contentType;
	}

	private int sendDocument(Session session, byte[] data) {
		String syncURI = session.getURI();
		String contentType = contentType();
		
		TkSuiteHttpResponse rp = session.getAccount().httpClient().rawPost(syncURI, data, contentType);

		// A null response counts one I/O exception in the SyncResult and yields ERROR, which ends
		// the loop.
		if (rp != null) {
			return processResponse(session, rp.getBodyData());
		} else { 
			session.syncResult.stats.numIoExceptions++;
			return Session.Phase.ERROR;
		}
	}

	private Action processPhase(Integer phase) {
		// INITIALIZATION, DONE, ERROR and any unlisted value stop the loop; SYNC through
		// FINISHING2 continue it. For example, FINISHING (5) continues, while 4 or DONE (10)
		// stops.
		switch (phase) {
		case Session.Phase.INITIALIZATION:
			return Action.REMOVE;
		case Session.Phase.SYNC:
		case Session.Phase.MAPPING:
		case Session.Phase.MAPPING2:
		case Session.Phase.FINISHING:
		case Session.Phase.FINISHING2:
			return Action.NEXT;
		case Session.Phase.DONE:
			return Action.REMOVE;
		case Session.Phase.ERROR:
			return Action.REMOVE;
		}
		return Action.REMOVE;
	}
	
	private int processResponse(Session session, byte[] data) {
		try {
			return TKSuiteJNI.syncmanagerProcessResponseData(session.getAccount().getPtr(), session.getPtr(), data);
		} catch(IllegalStateException e) {
			e.printStackTrace();		
			return Session.Phase.ERROR;
		}
	}
			
}
