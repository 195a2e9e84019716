/*
 * Sync unit for contacts: it binds a contact repository and listener to object class "contact",
 * keyed by field "id".
 */
package com.obvivex.tksuitesync.sync;

import com.obvivex.tksuitesync.sync.entities.ContactRepository;

public class ContactSyncUnit extends SyncUnit {
	public ContactSyncUnit(ContactRepository repository, PlatformSyncListener listener) {
		super(listener);
		this.repository = repository;
	}
	
	@Override
	public String objectClass() {
		return "contact";
	}
	
	@Override
	public String pkField() {
		return "id";
	}
}
