/*
 * Sync unit for events: it binds an event repository and listener to object class "event", keyed
 * by "id".
 */
package com.obvivex.tksuitesync.sync;

import com.obvivex.tksuitesync.sync.entities.EventRepository;

public class EventSyncUnit extends SyncUnit {
	public EventSyncUnit(EventRepository repository, PlatformSyncListener listener) {
		super(listener);
		this.repository = repository;
	}
	
	@Override
	public String objectClass() {
		return "event";
	}
	
	@Override
	public String pkField() {
		return "id";
	}
}
