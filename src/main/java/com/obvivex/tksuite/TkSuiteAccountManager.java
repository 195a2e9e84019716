package com.obvivex.tksuite;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.obvivex.tksuite.pbx.AbstractTkSuiteCtiAccount;
import com.obvivex.tksuite.pbx.classic.ClassicAccount;
import com.obvivex.tksuitesync.http.ConnectionStateListener;
import com.obvivex.tksuitesync.sync.ConnectionState;
import com.obvivex.tksuitesync.sync.Host;
import com.obvivex.tksuitesync.util.AccountUtils;
import com.obvivex.tksuitesync.util.FileUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * Loads one ClassicAccount per Android account of this app's type, keyed by the account's "id"
 * user data, and tells its observers about every connection-state change of those accounts.
 */
public class TkSuiteAccountManager extends Observable implements ConnectionStateListener {
	private final Context context;
	/**
	 * Only the loading methods lock the manager itself: an account's http client calls back into
	 * it while holding its own lock.
	 */
	private final Map<String, AbstractTkSuiteCtiAccount> accounts =
			Collections.synchronizedMap(new LinkedHashMap<String, AbstractTkSuiteCtiAccount>());
	private volatile int currentAccount;

	public TkSuiteAccountManager(Context context) {
		this.context = context;
	}

	public Collection<AbstractTkSuiteCtiAccount> getAccounts() {
		synchronized (accounts) {
			return new ArrayList<AbstractTkSuiteCtiAccount>(accounts.values());
		}
	}

	/**
	 * The Android accounts of this app's type, in the order the account spinner lists them.
	 */
	public Account[] getAndroidAccounts() {
		return AccountUtils.getAccounts(AccountManager.get(context));
	}

	/**
	 * Loads the accounts that are new and drops those whose Android account is gone.
	 */
	public synchronized void refreshAccounts(Activity activity) {
		AccountManager manager = AccountManager.get(context);
		Set<String> ids = new HashSet<String>();
		for (Account account : getAndroidAccounts()) {
			String id = manager.getUserData(account, "id");
			ids.add(id);
			loadAccount(id);
		}
		accounts.keySet().retainAll(ids);
	}

	public void setCurrentAccount(int position) {
		currentAccount = position;
	}

	/**
	 * The account at the current position of getAndroidAccounts(), or null when there is none.
	 */
	public AbstractTkSuiteCtiAccount getCurrentAccount() {
		Account[] androidAccounts = getAndroidAccounts();
		int position = currentAccount;
		if (position < 0 || position >= androidAccounts.length) {
			return null;
		}
		return loadAccount(AccountManager.get(context).getUserData(androidAccounts[position], "id"));
	}

	public ConnectionState connectionStateOfAccount(AccountManager manager, Account account) {
		AbstractTkSuiteCtiAccount loaded = (account == null) ? null
				: accounts.get(manager.getUserData(account, "id"));
		return (loaded == null) ? ConnectionState.DISCONNECTED : loaded.connectionState();
	}

	public AbstractTkSuiteCtiAccount getAccount(String accountId) {
		return accounts.get(accountId);
	}

	/**
	 * The account whose "id" user data is accountId, created on first use; null when no Android
	 * account has that id.
	 */
	public synchronized AbstractTkSuiteCtiAccount loadAccount(String accountId) {
		AbstractTkSuiteCtiAccount account = accounts.get(accountId);
		if (account == null) {
			AccountManager manager = AccountManager.get(context);
			Account androidAccount = AccountUtils.getAccount(manager, accountId);
			if (androidAccount == null) {
				return null;
			}
			Host host = new Host(manager.getUserData(androidAccount, "host"),
					Integer.parseInt(manager.getUserData(androidAccount, "port")));
			account = new ClassicAccount(FileUtils.userStorage(context, accountId).getPath(),
					manager.getUserData(androidAccount, "user"), manager.getPassword(androidAccount),
					accountId, host, this);
			accounts.put(accountId, account);
		}
		return account;
	}

	/**
	 * Logs in with the given data; true when the server accepted it.
	 */
	public boolean verifyAccount(String accountId, String user, String password, Host host) {
		return ClassicAccount.verify(accountId, user, password, host);
	}

	@Override
	public void onStateChange(ConnectionState state) {
		setChanged();
		notifyObservers(state);
	}
}
