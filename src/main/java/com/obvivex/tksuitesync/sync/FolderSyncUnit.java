/*
 * Sync unit for folders: it binds a folder repository to object class "folder", keyed by
 * "folder_id" rather than "id".
 */
package com.obvivex.tksuitesync.sync;

import com.obvivex.tksuitesync.sync.entities.FolderRepository;

public class FolderSyncUnit extends SyncUnit {
	public FolderSyncUnit(FolderRepository repository, PlatformSyncListener listener) {
		super(listener);
		this.repository = repository;
	}
	
	@Override
	public String objectClass() {
		return "folder";
	}
	
	@Override
	public String pkField() {
		return "folder_id";
	}
}
