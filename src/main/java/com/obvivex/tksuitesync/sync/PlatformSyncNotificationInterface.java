/*
 * Receiver of sync progress; each call names a phase, operation and object class with total and
 * processed counts. PlatformSync passes zero counts for its own phase changes.
 */
package com.obvivex.tksuitesync.sync;

public interface PlatformSyncNotificationInterface {
	
	public static enum SyncPhase { FetchAndroidChanges, TkSuiteServer, PushAndroidChanges, Finished };
	public static enum SyncOperation { Unspecified, Add, Update, Delete };
	public static enum SyncObjectClass { None, Folder, Contact, Event, Alarm };
	
	public void postNotification(SyncPhase phase, SyncOperation operation, SyncObjectClass objectClass, int itemsTotal, int itemsProcessed);
	
}
