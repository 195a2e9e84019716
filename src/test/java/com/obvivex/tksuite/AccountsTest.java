/*
 * Robolectric tests of adding an account, through the login screen and through the system's
 * addAccount call, and of switching between accounts and the connection-state indicator. Each test
 * runs against a PbxServer stub started on a free port. AsyncTask work is routed to the tasks
 * executor, so a test can wait until background loads are done, or hold them back until it calls
 * release. Accounts come either from typing into AuthenticatorActivity or from
 * TestSupport.addAccount. Results are read back through AccountManager, the application's
 * TkSuiteAccountManager and the main activity's views.
 */
package com.obvivex.tksuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import com.obvivex.stubs.PbxServer;
import com.obvivex.tksuite.authenticator.AuthenticationService;
import com.obvivex.tksuite.authenticator.AuthenticatorActivity;
import com.obvivex.tksuite.webview.AccountJavaScriptInterface;
import com.obvivex.tksuitesync.Constants;
import com.obvivex.tksuitesync.http.ContentType;
import com.obvivex.tksuitesync.http.TkSuiteHttpClient;
import com.obvivex.tksuitesync.sync.ConnectionState;
import com.obvivex.tksuitesync.sync.Host;
import com.sun.net.httpserver.HttpServer;

import de.briveno.tksuite.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Adding accounts, picking one of several, and the connection-state indicator. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Every AsyncTask runs on this executor. The tests wait on done() after each action that
	 * starts background work.
	 */
	private final TestSupport.Tasks tasks = new TestSupport.Tasks();
	private PbxServer server;
	private int port;
	/**
	 * Cleared when a test stops the server itself, so tearDown does not stop it a second time.
	 */
	private boolean serverRunning;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		server = new PbxServer();
		// Port 0 lets the stub choose a free port. The returned port goes into every login and
		// account.
		port = server.start(0);
		serverRunning = true;
	}

	@After
	public void tearDown() {
		// Stops any task still queued or running, so it cannot reach into the next test.
		tasks.worker.shutdownNow();
		if (serverRunning) {
			server.stop();
		}
	}

	private static TkSuiteAccountManager accounts() {
		return ((TKSuiteApplication) RuntimeEnvironment.getApplication()).getTkSuiteAccountManager();
	}

	private static Menu menu(Activity main) {
		View bar = main.getWindow().getDecorView()
				.findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
		return ((Toolbar) bar).getMenu();
	}

	/** Types the login into the account screen, presses its button and waits for the answer. */
	private void logIn(AuthenticatorActivity screen, String user, String password) {
		((EditText) screen.findViewById(R.id.host_edit)).setText("127.0.0.1");
		((EditText) screen.findViewById(R.id.port_edit)).setText(Integer.toString(port));
		((EditText) screen.findViewById(R.id.username_edit)).setText(user);
		((EditText) screen.findViewById(R.id.password_edit)).setText(password);
		// A login that passes the empty-field check starts an AsyncTask. Waiting for the tasks
		// keeps the caller from reading the message before onPostExecute has set it.
		screen.findViewById(R.id.ok_button).performClick();
		assertTrue(TestSupport.waitUntil(tasks::done));
	}

	@Test
	public void accountScreenAddsTheAccountOnlyForTheRightLogin() {
		// With no account yet, the main activity is expected to start the account screen; that
		// intent is taken next.
		ActivityController<TKSuiteActivity> main = Robolectric.buildActivity(TKSuiteActivity.class).setup();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		AuthenticatorActivity screen = Robolectric.buildActivity(AuthenticatorActivity.class, next).setup().get();
		TextView message = (TextView) screen.findViewById(R.id.message);
		AccountManager manager = AccountManager.get(screen);

		// The empty password stops the login before any request, so only the prompt appears.
		logIn(screen, "anna", "");
		assertEquals(screen.getString(R.string.authentication_enter_all_data), message.getText().toString());

		// The server refuses this password, so no account is stored and the screen stays open.
		logIn(screen, "anna", "falsch");
		assertEquals(screen.getString(R.string.authentication_login_failed), message.getText().toString());
		assertEquals(0, manager.getAccountsByType(Constants.ACCOUNT_TYPE).length);
		assertFalse(screen.isFinishing());

		logIn(screen, "anna", "geheim");
		assertTrue(screen.isFinishing());
		Account[] added = manager.getAccountsByType(Constants.ACCOUNT_TYPE);
		assertEquals(1, added.length);
		assertEquals("127.0.0.1", manager.getUserData(added[0], "host"));
		assertEquals(Integer.toString(port), manager.getUserData(added[0], "port"));
		assertEquals("anna", manager.getUserData(added[0], "user"));
		// The id is a random UUID, so the test only checks that it is not empty.
		assertFalse(manager.getUserData(added[0], "id").isEmpty());
		assertEquals(1, ContentResolver.getIsSyncable(added[0], ContactsContract.AUTHORITY));
		assertEquals(1, ContentResolver.getIsSyncable(added[0], CalendarContract.AUTHORITY));

		// Pausing and resuming the main activity should pick up the new account. It should then
		// show the call-list tab with five rows from the stub.
		main.pause().resume();
		assertTrue(TestSupport.waitUntil(tasks::done));
		assertEquals(main.get().getString(R.string.tabtitle_calllist), main.get().getActionBar().getSelectedTab().getText());
		assertEquals(5, ((ListView) main.get().findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void theSystemsAddAccountOpensTheAccountScreen() throws Exception {
		// AbstractAccountAuthenticator checks this permission on every binder call, so without it
		// addAccount would be rejected.
		TestSupport.grant("android.permission.ACCOUNT_MANAGER");
		IBinder binder = Robolectric.buildService(AuthenticationService.class).create().get()
				.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
		final List<Bundle> results = new ArrayList<>();
		// The call goes through the binder interface, the same way AccountManager reaches the
		// authenticator. The response stub records every bundle it receives.
		IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub() {
			@Override
			public void onResult(Bundle bundle) {
				results.add(bundle);
			}

			@Override
			public void onRequestContinued() {
			}

			@Override
			public void onError(int code, String message) {
			}
		}, Constants.ACCOUNT_TYPE, null, null, new Bundle());
		// The first bundle is Authenticator.addAccount's answer, which carries the intent for the
		// account screen.
		Intent intent = results.get(0).getParcelable(AccountManager.KEY_INTENT);
		assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());

		// The screen answers the caller with the account that it added.
		logIn(Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get(), "anna", "geheim");
		// The second bundle is the one AuthenticatorActivity sends through the response it found
		// in that intent.
		assertEquals(2, results.size());
		assertEquals("anna@127.0.0.1", results.get(1).getString(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals(Constants.ACCOUNT_TYPE, results.get(1).getString(AccountManager.KEY_ACCOUNT_TYPE));
	}

	@Test
	public void loginFailsWhenTheServerCannotBeReachedOrAnswersWithoutBody() throws IOException {
		int closedPort;
		// The socket is closed as soon as its loopback port is known, so nothing listens there and
		// the connection fails.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		assertFalse(accounts().verifyAccount("x", "anna", "geheim", new Host("127.0.0.1", closedPort)));

		// This server answers 204 with no body. The test expects verifyAccount to be false even
		// though the connection succeeds.
		HttpServer noContent = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		noContent.createContext("/", exchange -> {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		noContent.start();
		try {
			assertFalse(accounts().verifyAccount("x", "anna", "geheim", new Host("127.0.0.1", noContent.getAddress().getPort())));
		} finally {
			noContent.stop(0);
		}
	}

	@Test
	public void pickingAnotherAccountShowsItsCallListAndWebView() throws Exception {
		// Both accounts use the same stub but different user ids. currentAccount starts at 0, so
		// the first listed account is shown first, with five rows.
		TestSupport.addAccount("anna", "geheim", port, "u1");
		TestSupport.addAccount("ben", "lager", port, "u2");
		TKSuiteActivity main = Robolectric.setupActivity(TKSuiteActivity.class);
		assertTrue(TestSupport.waitUntil(tasks::done));
		ListView list = (ListView) main.findViewById(android.R.id.list);
		assertEquals(5, list.getAdapter().getCount());

		assertTrue(menu(main).findItem(R.id.accounts_spinner).isVisible());
		Spinner spinner = (Spinner) menu(main).findItem(R.id.accounts_spinner).getActionView();
		// The spinner lists accounts in getAndroidAccounts order, which the test does not control,
		// so it looks up which position holds the second account.
		int ben = spinner.getAdapter().getItem(0).equals("ben@127.0.0.1") ? 0 : 1;
		spinner.setSelection(ben);
		// The switch and the reload happen off the test thread. The wait covers both the manager's
		// current account and the tasks being done.
		assertTrue(TestSupport.waitUntil(() -> "ben".equals(accounts().getCurrentAccount().getLogin()) && tasks.done()));

		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("0211777666", ((TextView) row.findViewById(R.id.caller)).getText().toString());
		assertEquals("Lager", ((TextView) row.findViewById(R.id.extension)).getText().toString());

		// Each account has its own WebView in this frame. Only the current account's view should
		// be visible, and its "TKSuiteAccount" JavaScript interface reports the user.
		FrameLayout webViews = main.getWebViewManager().getView();
		List<String> shownUsers = new ArrayList<>();
		for (int i = 0; i < webViews.getChildCount(); i++) {
			if (webViews.getChildAt(i).getVisibility() == View.VISIBLE) {
				Object account = shadowOf((WebView) webViews.getChildAt(i)).getJavascriptInterface("TKSuiteAccount");
				shownUsers.add(new JSONObject(((AccountJavaScriptInterface) account).account()).getString("user"));
			}
		}
		assertEquals(List.of("ben"), shownUsers);
	}

	/** Answers a request that waits on the socket, once. */
	private static synchronized void answer(Socket socket) {
		// Closing the stream also closes the socket. The second caller, whether the safety thread
		// or the test thread, then gets an IOException and writes nothing; synchronized keeps the
		// two from writing at the same time.
		try (OutputStream out = socket.getOutputStream()) {
			out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		} catch (IOException alreadyAnswered) {
			// the other caller answered first
		}
	}

	@Test
	public void connectionIndicatorShowsTheStateOfTheCurrentAccount() throws Exception {
		TestSupport.addAccount("anna", "geheim", port, "u1");
		// The test treats the second account's port 9 as unreachable.
		TestSupport.addAccount("ben", "lager", 9, "u2");
		// Held tasks keep the login from running, so the state before login can be seen.
		tasks.hold();
		TKSuiteActivity main = Robolectric.setupActivity(TKSuiteActivity.class);
		TextView indicator = (TextView) menu(main).findItem(R.id.connection_state).getActionView();
		TkSuiteHttpClient http = accounts().getCurrentAccount().httpClient();

		// Before login: the server answers the account's client, but the account is not logged in.
		http.rawPost("http://127.0.0.1:" + port + "/menu", new byte[0], ContentType.JSON);
		assertEquals(ConnectionState.CONNECTED, http.getConnectionState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(" * ", indicator.getText().toString());
		assertEquals(Color.RED, indicator.getCurrentTextColor());

		tasks.release();
		assertTrue(TestSupport.waitUntil(tasks::done));
		assertEquals(Color.GREEN, indicator.getCurrentTextColor());

		// This socket accepts the request but never answers on its own, which keeps the request in
		// flight so the indicator turns yellow.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread request = new Thread(() -> http.rawPost("http://127.0.0.1:" + silent.getLocalPort() + "/", new byte[0],
					ContentType.JSON));
			request.start();
			// accept gives up after 10 s if the request thread never connects.
			silent.setSoTimeout(10000);
			Socket inFlight = silent.accept();
			// Answers after 3 s in any case, so that a UI thread blocked on the client is let go.
			Thread safety = new Thread(() -> {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					return;
				}
				answer(inFlight);
			});
			safety.setDaemon(true);
			safety.start();
			// The result is asserted only after the socket is answered and the thread joined, so a
			// failed check still leaves nothing hanging.
			boolean yellow = TestSupport.waitUntil(() -> indicator.getCurrentTextColor() == Color.YELLOW);
			answer(inFlight);
			request.join(10000);
			assertTrue("yellow while a request is under way", yellow);
		}
		assertTrue(TestSupport.waitUntil(() -> indicator.getCurrentTextColor() == Color.GREEN));

		// Picking ben, whose server can't be reached, on a web tab shows his state, and back again.
		main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
		Spinner spinner = (Spinner) menu(main).findItem(R.id.accounts_spinner).getActionView();
		int ben = spinner.getAdapter().getItem(0).equals("ben@127.0.0.1") ? 0 : 1;
		spinner.setSelection(ben);
		shadowOf(Looper.getMainLooper()).idle();
		// Idling the looper applies the spinner change. The unreachable account shows red, and
		// switching back shows green.
		assertEquals(Color.RED, indicator.getCurrentTextColor());
		spinner.setSelection(1 - ben);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.GREEN, indicator.getCurrentTextColor());
		main.getActionBar().selectTab(main.getActionBar().getTabAt(0));
		assertTrue(TestSupport.waitUntil(tasks::done));

		// With the stub stopped, selecting the current tab again is expected to reload, fail and
		// turn the indicator red.
		server.stop();
		serverRunning = false;
		main.getActionBar().selectTab(main.getActionBar().getSelectedTab());
		assertTrue(TestSupport.waitUntil(tasks::done));
		assertEquals(Color.RED, indicator.getCurrentTextColor());
	}
}
