/*
 * Checks that unchecking an extension on the extensions screen removes that extension's calls from
 * the call list and that the choice is kept. The extensions screen is reached through the main
 * screen's options menu, and the activity intent it starts is then built directly. Back on the
 * main screen, resuming reloads the call list, and callListExtensions waits for the tasks executor
 * before it reads the rows. A new TkSuiteAccountManager then reads the stored unwatched set for
 * account "u1".
 */
package com.obvivex.tksuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.obvivex.stubs.PbxServer;

import de.briveno.tksuite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The extensions screen: watching extensions, and keeping the choice across app starts. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionsTest {
	/**
	 * Every AsyncTask runs here, so the call list load can be awaited.
	 */
	private final TestSupport.Tasks tasks = new TestSupport.Tasks();
	private PbxServer server;
	private int port;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		server = new PbxServer();
		port = server.start(0);
	}

	@After
	public void tearDown() {
		tasks.worker.shutdownNow();
		server.stop();
	}

	/** The extension labels of the call list rows, once the loading is finished. */
	private List<String> callListExtensions(Activity main) {
		// Fails the test if the loading started by the last action is not reported as finished.
		assertTrue("call list loaded", TestSupport.waitUntil(tasks::done));
		ListView list = (ListView) main.findViewById(android.R.id.list);
		List<String> extensions = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			extensions.add(((TextView) row.findViewById(R.id.extension)).getText().toString());
		}
		return extensions;
	}

	/** Picks "extensions" in the main screen's options menu and opens the screen it starts. */
	private static ExtensionsActivity openExtensions(ActivityController<TKSuiteActivity> main) {
		// The action bar is looked up by the platform's "action_bar" id and used as a Toolbar to
		// reach the options menu.
		View bar = main.get().getWindow().getDecorView()
				.findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
		((Toolbar) bar).getMenu().performIdentifierAction(R.id.extensions_item, 0);
		// The menu action only records the start request; the test takes its intent and builds the
		// screen itself.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// The main screen is paused so that the test can later resume it, as when returning from
		// the extensions screen.
		main.pause();
		return Robolectric.buildActivity(ExtensionsActivity.class, intent).setup().get();
	}

	private static CheckBox checkBox(ListView list, int position) {
		return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.extension_enabled);
	}

	/** "label=checked" for each row of the extensions screen. */
	private static List<String> rows(ExtensionsActivity screen) {
		ListView list = screen.getListView();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The checkbox state is read from a freshly built row, so it shows the current stored
			// choice.
			rows.add(((TextView) row.findViewById(R.id.extension_name)).getText() + "="
					+ ((CheckBox) row.findViewById(R.id.extension_enabled)).isChecked());
		}
		return rows;
	}

	@Test
	public void uncheckedExtensionLeavesTheCallListAndStaysUncheckedAfterARestart() {
		TestSupport.addAccount("anna", "geheim", port, "u1");
		ActivityController<TKSuiteActivity> main = Robolectric.buildActivity(TKSuiteActivity.class).setup();
		// Five rows carry the labels of the extensions that placed the calls; two of them belong
		// to #11.
		assertEquals(Arrays.asList("Empfang", "#11", "Büro", "Büro", "#11"), callListExtensions(main.get()));

		ExtensionsActivity screen = openExtensions(main);
		// Extension 19 has right 2 and is not offered.
		assertEquals(Arrays.asList("Empfang / #10=true", "#11=true", "Büro / #12=true"), rows(screen));
		// Row 1 is #11, and clicking it unchecks that extension.
		checkBox(screen.getListView(), 1).performClick();
		screen.finish();
		// Resuming reloads the list, so both #11 calls disappear and three rows remain.
		main.resume();
		assertEquals(Arrays.asList("Empfang", "Büro", "Büro"), callListExtensions(main.get()));
		// Reopening the screen shows #11 still unchecked, and the other extensions still checked.
		assertEquals(Arrays.asList("Empfang / #10=true", "#11=false", "Büro / #12=true"), rows(openExtensions(main)));

		// Leaving the main screen saves the choice; a new start of the app reads it from the same storage.
		TkSuiteAccountManager restarted = new TkSuiteAccountManager(RuntimeEnvironment.getApplication());
		// The stored choice holds only extension number 11.
		assertEquals(Collections.singleton(11), restarted.loadAccount("u1").getUnwatchedExtensions());
	}
}
