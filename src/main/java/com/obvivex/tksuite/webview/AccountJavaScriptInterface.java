/*
 * Gives page scripts in a WebView access to one Android account. account() returns that account's
 * stored user data plus its current session id as a JSON string. relogin() logs the account in
 * again and returns the new session id. Both look the account up by its "id" user data through the
 * application's TkSuiteAccountManager.
 */
package com.obvivex.tksuite.webview;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.obvivex.tksuite.TKSuiteApplication;
import com.obvivex.tksuite.TkSuiteAccountManager;
import com.obvivex.tksuitesync.sync.AbstractTkSuiteAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountJavaScriptInterface {

	private TkSuiteAccountManager tkSuiteAccountManager;
	private AccountManager manager;
	private Account account;
	private Context context;

	public AccountJavaScriptInterface(Context ctx, Account androidAccount) {
		this.manager = AccountManager.get(ctx);
		this.account = androidAccount;
		// The cast throws ClassCastException unless ctx is the application object, which is why
		// WebViewManager passes getApplicationContext().
		TKSuiteApplication app = (TKSuiteApplication) ctx;
		this.context = ctx;
		this.tkSuiteAccountManager = app.getTkSuiteAccountManager();
	}

	@JavascriptInterface
	public String account() {
		return accountToJson(tkSuiteAccountManager, manager, account).toString();
	}

	@JavascriptInterface
    public String relogin(String accountId) {
		// Returns the session id after login, or an empty string when the id is not this view's account.
		AbstractTkSuiteAccount account = TextUtils.equals(accountId, manager.getUserData(this.account, "id"))
				? tkSuiteAccountManager.loadAccount(accountId) : null;
		if (account != null) {
			account.login();
		
			return account.sessionId();
		
		} else {
			return "";
		}
		
		
	}

	private static JSONObject accountToJson(
			final TkSuiteAccountManager tkSuiteAccountManager,
			final AccountManager manager, final Account androidAccount) {
		JSONObject acc = new JSONObject();
		try {
			// The port is stored as text and parsed, so the JSON carries it as a number.
			int port = Integer.parseInt(manager.getUserData(androidAccount, "port"));
			String host = manager.getUserData(androidAccount, "host");
			String id = manager.getUserData(androidAccount, "id");
			String user = manager.getUserData(androidAccount, "user");
			
			AbstractTkSuiteAccount account = tkSuiteAccountManager.loadAccount(id);
			// A session id is always written: "-1" stands in when the manager returns null for
			// this id, so scripts can test the sid field without checking that it exists.
			if(account!=null) {
				acc.put("sid", account.sessionId());
			}else {
				acc.put("sid", "-1");
			}

			acc.put("id", id);
			acc.put("user", user);
			acc.put("host", host);
			acc.put("port", port);
		} catch (JSONException e) {					
			// A JSONException leaves the object with whatever fields were put before it, and that
			// partial object is still returned.
			e.printStackTrace();
		}
		return acc;
	}
}
