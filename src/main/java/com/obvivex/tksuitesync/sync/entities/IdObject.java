/*
 * Exposes the string ID by which synced objects are identified.
 */
package com.obvivex.tksuitesync.sync.entities;

public interface IdObject
{
	public String id();
}
