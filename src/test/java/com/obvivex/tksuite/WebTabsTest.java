/*
 * Checks the web-based tabs of the main activity under Robolectric. RecordingWebView keeps every
 * URL passed to loadUrl, so the tests can assert the sequence of javascript: calls: card
 * switching, timer start and stop, and back handling. Tab selection, pause and resume, and the
 * account spinner decide which WebView is visible and whether its timer runs. The TKSuiteAccount
 * interface is called directly, as the page would, to read the account JSON and to log in again
 * against a PbxServer. Each helper idles the main looper after acting, so posted work is done
 * before the asserts.
 */
package com.obvivex.tksuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.obvivex.stubs.PbxServer;
import com.obvivex.tksuite.webview.AccountJavaScriptInterface;
import com.obvivex.tksuite.webview.UIJavaScriptInterface;

import de.briveno.tksuite.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTabsTest.RecordingWebView.class)
public class WebTabsTest {
	/**
	 * These are action bar tab indices, in the order checked in MainScreenTest.
	 */
	private static final int CALLS = 0, DIVERSIONS = 1, ACTORS = 2;

	/** ShadowWebView keeps only the last loadUrl; this one keeps them all, in order. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Each WebView gets its own shadow, so each keeps its own list. recorder() reaches it
		 * through Shadow.extract.
		 */
		final List<String> loaded = new ArrayList<>();

		@Implementation
		protected void loadUrl(String url) {
			loaded.add(url);
			// Calling super keeps ShadowWebView's own bookkeeping, such as its last loaded URL.
			super.loadUrl(url);
		}
	}

	@Before
	public void holdBackCallList() {
		// The call list tab loads (and logs in) off the UI thread; that is not part of these jobs.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		TestSupport.installStores();
	}

	@Test
	public void webTabsShowThePageWithItsCardAndRunItsTimerOnlyWhileShown() {
		TestSupport.addAccount("anna", "geheim", 9, "acc-1");
		ActivityController<TKSuiteActivity> controller = start();
		TKSuiteActivity activity = controller.get();
		WebView web = shownWebView(activity);
		List<String> loaded = recorder(web).loaded;
		assertEquals("file:///android_asset/wv/index.html", loaded.get(0));
		// Before a web tab is selected, no timer is started.
		assertFalse(loaded.toString(), loaded.contains("javascript:startTimer(0);"));

		select(activity, DIVERSIONS);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(web.isShown());
		// Worked mapping: tab DIVERSIONS (1) gives card and timer 0, and ACTORS (2) gives card and
		// timer 1, that is, the tab index minus one.
		assertTrue(loaded.toString(), loaded.contains("javascript:switchCards(0)"));
		assertEquals("javascript:startTimer(0);", last(web));

		select(activity, ACTORS);
		assertTrue(loaded.toString(), loaded.contains("javascript:switchCards(1)"));
		assertEquals("javascript:startTimer(1);", last(web));

		select(activity, CALLS);
		// Leaving for the call list tab stops the timer.
		assertEquals("javascript:stopTimer();", last(web));
		// The page reports it has loaded (TKSuiteUI.onLoaded) while it is not shown: no timer.
		((UIJavaScriptInterface) recorder(web).getJavascriptInterface("TKSuiteUI")).onLoaded();
		shadowOf(Looper.getMainLooper()).idle();
		// The last URL is unchanged, so onLoaded started no timer while the page was hidden.
		assertEquals("javascript:stopTimer();", last(web));

		select(activity, DIVERSIONS);
		assertEquals("javascript:startTimer(0);", last(web));
		controller.pause();
		assertEquals("javascript:stopTimer();", last(web));
		// Home and back: Android hides a stopped activity's window until it is resumed (Robolectric does not).
		controller.stop();
		activity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
		// The diversions tab is still selected, so resuming starts timer 0 again.
		controller.restart().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:startTimer(0);", last(web));
	}

	@Test
	public void theChosenAccountsWebViewIsShown() throws Exception {
		TestSupport.addAccount("anna", "geheim", 9, "acc-1");
		TestSupport.addAccount("ben", "lager", 9, "acc-2");
		TKSuiteActivity activity = start().get();
		select(activity, DIVERSIONS);
		Spinner spinner = (Spinner) activity.findViewById(R.id.accounts_spinner);
		// With two accounts the account spinner is shown. With one account it is hidden, as
		// MainScreenTest checks.
		assertTrue(spinner.isShown());

		// Choosing "ben" then "anna" checks switching in both directions.
		for (String user : new String[] { "ben", "anna" }) {
			int position = positionOf(spinner, user + "@127.0.0.1");
			spinner.setSelection(position);
			shadowOf(Looper.getMainLooper()).idle();
			FrameLayout container = activity.getWebViewManager().getView();
			// Each account keeps its own WebView in the container. Choosing an account only swaps
			// which one is visible.
			assertEquals(2, container.getChildCount());
			for (int i = 0; i < container.getChildCount(); i++) {
				WebView web = (WebView) container.getChildAt(i);
				boolean chosen = account(web).getString("user").equals(user);
				assertEquals(user, chosen ? View.VISIBLE : View.GONE, web.getVisibility());
				// The chosen view runs timer 0 because the diversions tab is selected, and the
				// other view's last call stopped its timer.
				assertEquals(chosen ? "javascript:startTimer(0);" : "javascript:stopTimer();", last(web));
			}
		}
	}

	@Test
	public void thePageReadsItsAccountAndLogsInAgain() throws Exception {
		PbxServer server = new PbxServer();
		try {
			// The accounts point at the port that start returns, so both log in to this server.
			int port = server.start(0);
			TestSupport.addAccount("anna", "geheim", port, "acc-1");
			TestSupport.addAccount("ben", "lager", port, "acc-2");
			TKSuiteActivity activity = start().get();
			WebView web = shownWebView(activity);
			JSONObject before = account(web);
			// "-1" is the session id before any login. The port comes back as a number, although
			// addAccount stores it as a string.
			assertEquals("-1", before.getString("sid"));
			assertEquals("acc-1", before.getString("id"));
			assertEquals("anna", before.getString("user"));
			assertEquals("127.0.0.1", before.getString("host"));
			assertEquals(port, before.getInt("port"));

			AccountJavaScriptInterface page = (AccountJavaScriptInterface) recorder(web).getJavascriptInterface("TKSuiteAccount");
			// relogin returns the new session id. The server must accept it, and account() must
			// report it afterwards.
			String sid = page.relogin("acc-1");
			assertNotEquals("-1", sid);
			assertTrue("the server knows the session", serverAccepts(port, sid));
			assertEquals(sid, account(web).getString("sid"));
			// An unknown id gives an empty string rather than "-1".
			assertEquals("", page.relogin("no-such-account"));
			// The page logs in its own account only, not another one that it names.
			assertEquals("", page.relogin("acc-2"));
			// The other account's stored session stays at "-1", so no login was made for it.
			assertEquals("-1", ((TKSuiteApplication) activity.getApplication()).getTkSuiteAccountManager().loadAccount("acc-2").sessionId());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aRefusedLoginGivesThePageNoSession() throws Exception {
		PbxServer server = new PbxServer();
		try {
			TestSupport.addAccount("anna", "falsch", server.start(0), "acc-1");
			WebView web = shownWebView(start().get());
			AccountJavaScriptInterface page = (AccountJavaScriptInterface) recorder(web).getJavascriptInterface("TKSuiteAccount");
			// The page takes any sid other than "-1" as an open session and stops asking for a login.
			assertEquals("-1", page.relogin("acc-1"));
			// The stored session also stays "-1" after the refusal.
			assertEquals("-1", account(web).getString("sid"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void backGoesToThePageOnTheActorsCardElseTheTaskMovesBack() {
		TestSupport.addAccount("anna", "geheim", 9, "acc-1");
		TKSuiteActivity activity = start().get();
		WebView web = shownWebView(activity);

		select(activity, ACTORS);
		// Only the key-down event is dispatched.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:handleBackButton();", last(web));
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		// On the actors card, back is handed to the page: the task stays in front and the activity
		// does not finish.
		assertFalse(activity.isFinishing());

		select(activity, DIVERSIONS);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// On the diversions card, no handleBackButton call is sent, so the last URL is still the
		// timer start. The task moves back instead of finishing.
		assertEquals("javascript:startTimer(0);", last(web));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}

	private static ActivityController<TKSuiteActivity> start() {
		// setup() runs create, start, resume and makes the activity visible. The idle then runs
		// the loads posted meanwhile.
		ActivityController<TKSuiteActivity> controller = Robolectric.buildActivity(TKSuiteActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static void select(TKSuiteActivity activity, int tab) {
		// The tab change works through the action bar's listener. The idle lets the posted page
		// calls run.
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(tab));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView shownWebView(TKSuiteActivity activity) {
		FrameLayout container = activity.getWebViewManager().getView();
		for (int i = 0; i < container.getChildCount(); i++) {
			// Returns the first VISIBLE child. GONE children are skipped.
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (WebView) container.getChildAt(i);
			}
		}
		throw new AssertionError("no web view is shown");
	}

	private static RecordingWebView recorder(WebView web) {
		// The cast holds because @Config installs RecordingWebView as the shadow of every WebView.
		return (RecordingWebView) Shadow.extract(web);
	}

	private static String last(WebView web) {
		List<String> loaded = recorder(web).loaded;
		// Throws IndexOutOfBoundsException if the view has loaded nothing.
		return loaded.get(loaded.size() - 1);
	}

	private static JSONObject account(WebView web) throws Exception {
		// account() returns the account as a JSON string.
		return new JSONObject(((AccountJavaScriptInterface) recorder(web).getJavascriptInterface("TKSuiteAccount")).account());
	}

	private static int positionOf(Spinner spinner, String name) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (name.equals(spinner.getItemAtPosition(i).toString())) {
				return i;
			}
		}
		throw new AssertionError(name + " is not offered");
	}

	/** Asks the server stand-in for the extensions with this session: only an authenticated one gets them. */
	private static boolean serverAccepts(int port, String sid) throws Exception {
		// The request body is {"auth":{"sid":...}}. A reply carrying a "result" key counts as
		// accepted. HttpURLConnection throws on an HTTP error status, which fails the test.
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/json?method=pbx_get_extensions").openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(new JSONObject().put("auth", new JSONObject().put("sid", sid)).toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).has("result");
		}
	}
}
