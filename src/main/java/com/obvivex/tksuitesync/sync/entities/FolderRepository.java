/*
 * Maps repository calls onto native folder functions: save and delete pass the account pointer
 * with the folder pointer, and load creates a native folder by ID and wraps it in a Folder.
 */
package com.obvivex.tksuitesync.sync.entities;

import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;
import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;
import com.obvivex.tksuitesync.util.Logger;

public class FolderRepository extends Repository<NativeObject>
{
	
	public FolderRepository()
	{
	}
	
	@Override
	public void save(NativeObject aObject)
	{
		TKSuiteJNI.folderSave(aObject.account().getPtr(), aObject.getPtr());
	}

	@Override
	public void delete(NativeObject aObject)
	{
		Logger.log("Deleting folder: " + aObject.id());
		TKSuiteJNI.folderDelete(aObject.account().getPtr(), aObject.getPtr());
	}

	@Override
	public Folder load(AbstractTkSuiteAccount aAccount, String aFolderID)
	{
		Logger.log("Loading folder: " + aFolderID);
		int folderPtr = TKSuiteJNI.folderCreate(aAccount.getPtr(), aFolderID);
		Logger.log("Loaded folder pointer: " + folderPtr);
		// A zero pointer means the native side produced no folder, so load returns null rather
		// than wrapping an unusable handle.
		if(folderPtr == 0)
		{
			return null;
		}
		return new Folder(aAccount, aFolderID, folderPtr);
	}

	@Override
	public Folder create(AbstractTkSuiteAccount aAccount)
	{
		return null;
	}

}
