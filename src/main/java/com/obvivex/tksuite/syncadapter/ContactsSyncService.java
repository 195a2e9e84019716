package com.obvivex.tksuite.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service through which the system starts the contacts sync adapter.
 */
public class ContactsSyncService extends Service {
	private ContactsSyncAdapter syncAdapter;

	@Override
	public void onCreate() {
		syncAdapter = new ContactsSyncAdapter(getApplicationContext(), true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
