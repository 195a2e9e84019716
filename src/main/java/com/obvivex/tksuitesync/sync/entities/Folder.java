/*
 * Wraps a native folder handle and reads its name, contained object class, rights and color
 * through native calls on the stored pointer. The public constructor creates the native folder
 * from a descriptor's account and ID, while the package constructor wraps a pointer already
 * obtained, as FolderRepository.load does.
 */
package com.obvivex.tksuitesync.sync.entities;

import android.graphics.Color;

import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;
import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;

public class Folder extends NativeObject
{
	/**
	 * The right values are distinct powers of two, so several rights can be combined with bitwise
	 * OR into one mask.
	 */
	public static final int ACL_RIGHT_READ = 1;
	public static final int ACL_RIGHT_WRITE = 2;
	public static final int ACL_RIGHT_CREATE = 4;
	public static final int ACL_RIGHT_DELETE = 8;
	public static final int ACL_RIGHT_MANAGE = 16;
	
	public static final String COLOR_PUBLIC = "#004072";
	public static final String COLOR_PRIVATE = "#157F00";
	public static final String COLOR_REMINDER = "#E1C404";
	
	public Folder(FolderDescriptor folderDescriptor)
	{
		super(folderDescriptor.getAccount(), TKSuiteJNI.folderCreate(folderDescriptor.getAccount().getPtr(), folderDescriptor.getID()), folderDescriptor.getID());
	}
	
	Folder(AbstractTkSuiteAccount aAccount, String aID, int ptr)
	{
		super(aAccount, ptr, aID);
	}


	/**
	 * Frees the native folder when this wrapper is finalized, so the pointer must not be kept or
	 * used once the wrapper is unreachable.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		TKSuiteJNI.folderDestroy(this.getPtr());
	}
	
	public String name()
	{
		return TKSuiteJNI.folderName(getPtr());
	}
	
	@Override
	public String objectClass()
	{
		return "folder";
	}
	
	public String containedObjectClass()
	{
		return TKSuiteJNI.folderObjectClass(getPtr());
	}
	
	private String colorString()
	{
		return TKSuiteJNI.folderColorString(getPtr());
	}
	
	public int getRight(AbstractTkSuiteAccount ac,int right)
	{
		return TKSuiteJNI.folderCheckRight(account.getPtr(),id(),right);
	}
	
	/**
	 * An empty native color string gives null; otherwise the string is parsed into an ARGB int and
	 * returned as decimal text.
	 */
	public String color()
	{
		if(colorString().equals(""))
		{
			return null;
		}
		else
		{
			return Integer.toString(Color.parseColor(colorString()));
		}
	}

	
	
}
