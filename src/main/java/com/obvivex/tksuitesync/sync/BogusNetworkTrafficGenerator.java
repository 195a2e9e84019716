/*
 * Background task that sends a GET to the URL in its first parameter every five seconds while
 * isRunning is set. It logs each status code or exception and keeps looping until shouldQuit is
 * set.
 */
package com.obvivex.tksuitesync.sync;

import android.os.AsyncTask;

import com.obvivex.tksuitesync.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

class BogusNetworkTrafficGenerator extends AsyncTask<String, Void, Void> {
	public volatile boolean isRunning = false;
	public volatile boolean shouldQuit = false;

	@Override
	protected Void doInBackground(String... params) {
		while (shouldQuit == false) {
			if (isRunning) {
				try {
					URL url = new URL(params[0]);
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					connection.setRequestMethod("GET");
					int statusCode = connection.getResponseCode();
					connection.disconnect();
					Logger.log("BOGUS " + url + " statusCode " + statusCode);
				} catch(Exception e) {
					Logger.log("BOGUS exception " + e.getLocalizedMessage());
				}

			}

			try {
				// The task sleeps even while paused, so a set shouldQuit is noticed within about
				// five seconds.
				Thread.sleep(5000);
			} catch (Exception x) {}
		}

		return null;
	}
}
