/*
 * Callbacks a sync unit supplies: collect local changes into an account, apply remote updates, and
 * handle single ids to add, replace or remove.
 */
package com.obvivex.tksuitesync.sync;

public interface PlatformSyncListener {
	public void processLocalChanges(AbstractTkSuiteAccount account);
	public void processRemoteUpdates();
	public void replace(String id);
    public void add(String id);
    public void remove(String id);
}
