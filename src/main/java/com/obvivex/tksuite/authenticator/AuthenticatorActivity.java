/*
 * Collects server host, port, user name and password, then checks the login on a background task
 * through the application's TkSuiteAccountManager. Only when the server accepts the login does it
 * store an Android account, with those values and a fresh random id as user data. The new account
 * is then marked syncable for contacts and calendar. If the authenticator started this screen, the
 * waiting caller receives the new account's name and type.
 */
package com.obvivex.tksuite.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivex.tksuite.TKSuiteApplication;
import com.obvivex.tksuitesync.Constants;
import com.obvivex.tksuitesync.sync.Host;

import de.briveno.tksuite.R;

import java.util.UUID;

/**
 * Asks for host, port, user name and password, verifies them against the server and adds the
 * Android account.
 */
public class AuthenticatorActivity extends Activity {
	private EditText hostEdit;
	private EditText portEdit;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private TextView message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticator_activity);
		hostEdit = (EditText) findViewById(R.id.host_edit);
		portEdit = (EditText) findViewById(R.id.port_edit);
		usernameEdit = (EditText) findViewById(R.id.username_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		message = (TextView) findViewById(R.id.message);
		findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		final String host = hostEdit.getText().toString().trim();
		final String port = portEdit.getText().toString().trim();
		final String user = usernameEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString();
		// Host, port and user are trimmed, but the password is not, so spaces count as part of it.
		// Any empty field only shows a prompt and sends nothing.
		if (host.isEmpty() || port.isEmpty() || user.isEmpty() || password.isEmpty()) {
			message.setText(R.string.authentication_enter_all_data);
			return;
		}
		message.setText(R.string.authentication_progress);
		// The id is drawn before the check, so verifyAccount and the stored "id" user data get the
		// same value. Each attempt draws a new one.
		final String id = UUID.randomUUID().toString();
		// The login talks to the server, so it runs off the UI thread.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return ((TKSuiteApplication) getApplication()).getTkSuiteAccountManager()
						.verifyAccount(id, user, password, new Host(host, Integer.parseInt(port)));
			}

			@Override
			protected void onPostExecute(Boolean verified) {
				// onPostExecute runs on the UI thread, where the message may be set. After a
				// refusal the screen stays open for another try.
				if (verified) {
					addAccount(id, host, port, user, password);
					finish();
				} else {
					message.setText(R.string.authentication_login_failed);
				}
			}
		}.execute();
	}

	private void addAccount(String id, String host, String port, String user, String password) {
		// The name is user@host; for example, user "u" and host "pbx" give "u@pbx".
		Account account = new Account(user + "@" + host, Constants.ACCOUNT_TYPE);
		Bundle userData = new Bundle();
		userData.putString("host", host);
		userData.putString("port", port);
		userData.putString("user", user);
		// TkSuiteAccountManager.loadAccount finds the account by this "id" and builds its Host
		// from the "host" and "port" strings, parsing port as an int.
		userData.putString("id", id);
		AccountManager.get(this).addAccountExplicitly(account, password, userData);
		// Syncable 1 lets the system run the contacts and calendar sync adapters for this account.
		ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
		ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);
		// A caller of AccountManager.addAccount gets the new account back through the response.
		AccountAuthenticatorResponse response =
				getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		if (response != null) {
			Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			response.onResult(result);
		}
	}
}
