/*
 * Pairs an account with a folder ID so a Folder can be built from them; both values are stored as
 * given and returned unchanged.
 */
package com.obvivex.tksuitesync.sync.entities;

import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;

public class FolderDescriptor implements ObjectDescriptor
{
	private String id;
	private AbstractTkSuiteAccount account;
	
	public FolderDescriptor(AbstractTkSuiteAccount aAccount, String aID)
	{
		this.id = aID;
		this.account = aAccount;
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
