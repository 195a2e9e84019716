/*
 * Creates one Authenticator when the service starts and hands its binder to every client that
 * binds, which is how the system reaches this account type's authenticator.
 */
package com.obvivex.tksuite.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the account type's authenticator.
 */
public class AuthenticationService extends Service {
	private Authenticator authenticator;

	@Override
	public void onCreate() {
		authenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
