/*
 * Base for Java wrappers of native objects: it pairs the owning account with an int pointer and
 * string ID, fixed at construction, and keeps a settable flag for objects newly created on
 * Android.
 */
package com.obvivex.tksuitesync.sync.entities;

import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;

public abstract class NativeObject implements IdObject
{
	
	protected final AbstractTkSuiteAccount account;
	/**
	 * Handed to native calls; the repositories' load methods return null instead of wrapping a
	 * zero pointer.
	 */
	private final int ptr;
	private final String id;
	private boolean newAndroidObject = false;
	
	protected NativeObject(AbstractTkSuiteAccount aAccount, int aPtr, String aID)
	{
		this.account = aAccount;
		this.ptr = aPtr;
		this.id = aID;
	}
	
	protected int getPtr() {
		return ptr;
	}
	
	public String id()
	{
		return id;
	}

	public AbstractTkSuiteAccount account()
	{
		return account;
	}

	public void setNewAndroidObject(boolean newAndroidObject)
	{
		this.newAndroidObject = newAndroidObject;
	}

	public boolean isNewAndroidObject()
	{
		return newAndroidObject;
	}

	public abstract String objectClass();
}
