package com.obvivex.tksuite;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.obvivex.stubs.CalendarProvider;
import com.obvivex.stubs.ContactsProvider;
import com.obvivex.tksuitesync.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the phone's stores, an account as the account
 * screen adds it, and waiting for work that the app does off the UI thread.
 */
public final class TestSupport {
	private TestSupport() {
	}

	public static void installStores() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
	}

	/** Adds the Android account with the user data that AuthenticatorActivity stores. */
	public static Account addAccount(String user, String password, int port, String id) {
		Account account = new Account(user + "@127.0.0.1", Constants.ACCOUNT_TYPE);
		Bundle userData = new Bundle();
		userData.putString("host", "127.0.0.1");
		userData.putString("port", Integer.toString(port));
		userData.putString("user", user);
		userData.putString("id", id);
		AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, password, userData);
		ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
		ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);
		return account;
	}

	public static void grant(String... permissions) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
	}

	/** Runs the main looper until the condition holds (background work posts its results there). */
	public static boolean waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return true;
	}

	/**
	 * Runs the app's AsyncTasks one after another, as AsyncTask.execute does, and tells when all are
	 * done; while held, new ones wait for release().
	 */
	public static final class Tasks implements Executor {
		final ExecutorService worker = Executors.newSingleThreadExecutor();
		private final AtomicInteger pending = new AtomicInteger();
		private final List<Runnable> held = new ArrayList<>();
		private boolean holding;

		@Override
		public synchronized void execute(Runnable task) {
			pending.incrementAndGet();
			Runnable counted = () -> {
				try {
					task.run();
				} finally {
					pending.decrementAndGet();
				}
			};
			if (holding) {
				held.add(counted);
			} else {
				worker.execute(counted);
			}
		}

		synchronized void hold() {
			holding = true;
		}

		synchronized void release() {
			holding = false;
			held.forEach(worker::execute);
			held.clear();
		}

		boolean done() {
			return pending.get() == 0;
		}
	}
}
