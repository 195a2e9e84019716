// Stand-in for the part of Android's sync manager that starts a sync: binds the app's sync service and
// starts its adapter through the binder, as the system does, and waits for the result.
package com.obvivex.stubs;

import android.accounts.Account;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class SystemSync {
	private SystemSync() {
	}

	public static SyncResult run(Class<? extends Service> service, Account account, String authority) throws Exception {
		IBinder binder = Robolectric.buildService(service).create().get().onBind(new Intent("android.content.SyncAdapter"));
		final SyncResult[] result = new SyncResult[1];
		final CountDownLatch done = new CountDownLatch(1);
		ISyncContext.Stub syncContext = new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult syncResult) {
				result[0] = syncResult;
				done.countDown();
			}
		};
		// The adapter takes start requests from the system only.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		try {
			ISyncAdapter.Stub.asInterface(binder).startSync(syncContext, authority, account, new Bundle());
		} finally {
			ShadowBinder.setCallingUid(Process.myUid());
		}
		if (!done.await(120, TimeUnit.SECONDS)) {
			throw new IllegalStateException("sync did not finish");
		}
		return result[0];
	}
}
