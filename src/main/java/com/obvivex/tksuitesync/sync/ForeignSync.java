package com.obvivex.tksuitesync.sync;

import com.obvivex.tksuitesync.sync.entities.NativeObject;
import com.obvivex.tksuitesync.sync.jni.TKSuiteJNI;

/**
 * Used to register natively created objects with TK-Suite.
 */
public class ForeignSync<T extends NativeObject> {
	private AbstractTkSuiteAccount account;

	public ForeignSync(AbstractTkSuiteAccount account) {
		this.account = account;
	}

	/**
	 * Records androidId as the Android counterpart of the native object's id. Uses the account's
	 * deviceId, which is -1 unless the account was created with databases.
	 */
	public void map(T nativeObject, String androidId) {
		TKSuiteJNI.mappingMap(account.getPtr(), account.deviceId(), nativeObject.objectClass(), nativeObject.id(), androidId);
	}
}
