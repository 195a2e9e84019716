package com.obvivex.tksuitesync.sync.entities;

import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;

/**
 * Describes an object by its account and ID
 *
 */
public interface ObjectDescriptor
{
	/**
	 * The server-side ID of the described object.
	 */
	public String getID();
	public AbstractTkSuiteAccount getAccount();
}
