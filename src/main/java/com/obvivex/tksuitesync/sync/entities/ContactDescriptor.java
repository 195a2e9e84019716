/*
 * Pairs an account with a contact id; both are set once at construction and returned unchanged
 * through the ObjectDescriptor getters.
 */
package com.obvivex.tksuitesync.sync.entities;

import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;

public class ContactDescriptor implements ObjectDescriptor
{
	private String id = null;
	private AbstractTkSuiteAccount account;

	public ContactDescriptor(final AbstractTkSuiteAccount account, final String id)
	{
		this.account = account;
		this.id = id;
	}

	@Override
	public String getID()
	{
		return id;
	}

	@Override
	public AbstractTkSuiteAccount getAccount()
	{
		return account;
	}

}
