package com.obvivex.tksuite.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service through which the system starts the calendar sync adapter.
 */
public class CalendarSyncService extends Service {
	private CalendarSyncAdapter syncAdapter;

	@Override
	public void onCreate() {
		syncAdapter = new CalendarSyncAdapter(getApplicationContext(), true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
