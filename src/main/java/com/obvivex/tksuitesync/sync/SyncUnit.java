/*
 * Base for per-class sync units, pairing a repository and listener with an object class and key
 * field name. Subclasses assign the repository themselves after calling this constructor.
 */
package com.obvivex.tksuitesync.sync;

import com.obvivex.tksuitesync.sync.entities.NativeObject;
import com.obvivex.tksuitesync.sync.entities.Repository;

public abstract class SyncUnit {
	protected Repository<NativeObject> repository;
	protected PlatformSyncListener listener;
	
	protected SyncUnit(PlatformSyncListener listener) {
		this.listener = listener;
	}
	
	public abstract String objectClass();
	
	public abstract String pkField();
	
	public Repository<NativeObject> getRepository() {
		return repository;
	}
	
	public PlatformSyncListener getListener() {
		return listener;
	}
}
