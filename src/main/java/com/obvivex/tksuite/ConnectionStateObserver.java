/*
 * Registers with the account manager at construction. On each change notification it asks the
 * activity to refresh its connection state, posted to the UI thread because the notification may
 * come from another thread.
 */
package com.obvivex.tksuite;

import java.util.Observable;
import java.util.Observer;

public class ConnectionStateObserver implements Observer {
	private TKSuiteActivity activity;
	
	public ConnectionStateObserver(TKSuiteActivity activity, TkSuiteAccountManager manager) {
		this.activity = activity;
		manager.addObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.refreshConnectionState();
			}
		});
	}

}
