/*
 * Runs the main activity under Robolectric and checks what the user sees first. Without an
 * account, the activity starts the account screen. With one account, it shows three named tabs and
 * the options menu. Permissions are requested at start, with a rationale dialog shown first when
 * Android asks for one. The About and Privacy items open dialog fragments, and the account items
 * start intents. startWithAccount prepares the stores, permissions and account before setup.
 * optionsMenu and shownDialog dig out the menu and the dialogs so their contents can be compared.
 */
package com.obvivex.tksuite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.provider.Settings;
import android.text.Html;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import com.obvivex.tksuite.authenticator.AuthenticatorActivity;

import de.briveno.tksuite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Order matters: assertArrayEquals compares element by element, so the activity is expected to
	 * request these permissions in exactly this order, and a partial request keeps the same
	 * relative order.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALENDAR,
			Manifest.permission.WRITE_CALENDAR, Manifest.permission.CALL_PHONE };

	@Test
	public void withoutAccountTheAccountScreenOpens() {
		// No account is added in this test, so the first intent the activity starts must name the
		// account screen by its class.
		Activity activity = Robolectric.setupActivity(TKSuiteActivity.class);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AuthenticatorActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withAnAccountTheTabsAndTheOptionsMenuAreShown() {
		Activity activity = startWithAccount();
		// With an account present, no other activity is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		ActionBar bar = activity.getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Anrufliste", bar.getTabAt(0).getText());
		assertEquals("Umleitungen", bar.getTabAt(1).getText());
		assertEquals("Aktoren", bar.getTabAt(2).getText());
		// Index 0, the call list tab, is selected after start.
		assertEquals(0, bar.getSelectedNavigationIndex());

		// An Activity does not hand out its options menu, so the helper searches the window's
		// views for the Toolbar that holds it.
		Menu menu = optionsMenu(activity.getWindow().getDecorView());
		assertEquals("Konten", menu.findItem(R.id.accounts_item).getTitle());
		assertEquals("Neues Konto", menu.findItem(R.id.new_account_item).getTitle());
		assertEquals("Nebenstellen", menu.findItem(R.id.extensions_item).getTitle());
		assertEquals("Über", menu.findItem(R.id.about_item).getTitle());
		assertEquals("Datenschutz", menu.findItem(R.id.privacy_item).getTitle());
		assertTrue(menu.findItem(R.id.accounts_spinner).getActionView() instanceof Spinner);
		// One account: no account choice is offered.
		assertFalse(menu.findItem(R.id.accounts_spinner).isVisible());
		assertTrue(menu.findItem(R.id.connection_state).getActionView() instanceof TextView);
	}

	@Test
	public void theMissingPermissionsAreRequestedAtStart() {
		Activity first = Robolectric.setupActivity(TKSuiteActivity.class);
		// Nothing is granted yet, so all five permissions are requested. No rationale flag is set,
		// so no dialog comes first.
		assertArrayEquals(PERMISSIONS, shadowOf(first).getLastRequestedPermission().requestedPermissions);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Granted ones are not asked for again; with all granted nothing is asked.
		TestSupport.grant(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
		Activity second = Robolectric.setupActivity(TKSuiteActivity.class);
		// Five permissions minus the two just granted leaves these three, still in PERMISSIONS
		// order. Grants made earlier in a test stay in force for later activities in the same
		// test.
		assertArrayEquals(new String[] { Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR }, shadowOf(second).getLastRequestedPermission().requestedPermissions);
		TestSupport.grant(PERMISSIONS);
		Activity third = Robolectric.setupActivity(TKSuiteActivity.class);
		// Null means the third activity made no request at all, not an empty one.
		assertNull(shadowOf(third).getLastRequestedPermission());
	}

	@Test
	public void theRationaleIsShownFirstAndItsOkAsksForThePermissions() {
		// Two of the five permissions want a rationale: READ_CALENDAR and CALL_PHONE.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR, true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
		Activity activity = Robolectric.setupActivity(TKSuiteActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		// While the rationale is pending, no request has been made yet.
		assertNull(shadow.getLastRequestedPermission());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String text = ((TextView) shadowOf(dialog).getView()).getText().toString();
		assertTrue(text, text.contains("Berechtigungen"));
		assertTrue(text, text.contains("Kalender lesen: Termine abgleichen"));
		assertTrue(text, text.contains("Telefon: Rückruf aus der Anrufliste"));
		// Only the permissions flagged for a rationale are explained: calendar read and phone are
		// listed, and the contacts permissions are absent.
		assertFalse(text, text.contains("Kontakte"));

		// The OK click takes effect through the main looper, hence the idle. After it, all five
		// permissions are requested, not only the two that were explained.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(PERMISSIONS, shadow.getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void aboutShowsIconCopyrightAndVersion() {
		Activity activity = startWithAccount();
		// clickMenuItem runs the activity's item handling, just as a tap on the item would.
		shadowOf(activity).clickMenuItem(R.id.about_item);
		// "About" is the tag of the dialog fragment. shownDialog waits until the fragment manager
		// has it.
		Dialog about = shownDialog(activity, "About");
		ImageView icon = (ImageView) about.findViewById(R.id.about_image);
		// The check compares the resource id the drawable was built from, not its pixels.
		assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("Copyright © 2026\nAlle Rechte vorbehalten.",
				((TextView) about.findViewById(R.id.about_copyright)).getText().toString());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void privacyShowsThePrivacyPage() throws Exception {
		Activity activity = startWithAccount();
		shadowOf(activity).clickMenuItem(R.id.privacy_item);
		Dialog privacy = shownDialog(activity, "Privacy");
		// The path is relative to the working directory, so the test must run from the module
		// root. Both sides go through Html.fromHtml or end as the shown text, so the comparison is
		// on plain text and markup is ignored.
		String page = new String(Files.readAllBytes(Paths.get("src/main/assets/privacy.html")), StandardCharsets.UTF_8);
		assertEquals(Html.fromHtml(page).toString(),
				((TextView) privacy.findViewById(R.id.privacy_text)).getText().toString());
	}

	@Test
	public void accountsOpensSyncSettingsAndNewAccountTheAccountScreen() {
		Activity activity = startWithAccount();
		shadowOf(activity).clickMenuItem(R.id.accounts_item);
		// getNextStartedActivity takes intents from a queue, so the second call sees only the
		// intent started by the new-account item.
		assertEquals(Settings.ACTION_SYNC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		shadowOf(activity).clickMenuItem(R.id.new_account_item);
		assertEquals(AuthenticatorActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** The main screen with one account whose server is not reachable (port 9 on 127.0.0.1). */
	private static Activity startWithAccount() {
		// The call list would try to load from the absent server off the UI thread; not these jobs.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// Order matters: the content providers must exist, every permission must be granted (so no
		// request or rationale) and the account must be added before setup, or the account screen
		// would open instead.
		TestSupport.installStores();
		TestSupport.grant(PERMISSIONS);
		TestSupport.addAccount("anna", "geheim", 9, "acc-1");
		Activity activity = Robolectric.setupActivity(TKSuiteActivity.class);
		// Idling runs the work the activity posted to the main looper during start.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The menu the system built for the action bar (its Toolbar). */
	private static Menu optionsMenu(View view) {
		// Depth-first search: the first Toolbar found gives the menu. A view tree without a
		// Toolbar gives null.
		if (view instanceof Toolbar) {
			return ((Toolbar) view).getMenu();
		}
		// The instanceof test is in the loop condition, so a leaf view ends the loop at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Menu menu = optionsMenu(((ViewGroup) view).getChildAt(i));
			if (menu != null) {
				return menu;
			}
		}
		return null;
	}

	private static Dialog shownDialog(Activity activity, String tag) {
		// Polls with TestSupport.waitUntil, running the main looper, until the fragment with this
		// tag is added.
		TestSupport.waitUntil(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
		Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
