// The start runner (not part of the test suite): Robolectric plays the phone. It starts the PBX server stand-in and
// the phone's contacts and calendar stores, launches the app as Android does, grants the permissions that it asks
// for, and with -Dlogin=user:password types that login into the account screen and presses its button, lets the
// system run the first contacts sync, then prints what the screen shows and writes a PNG screenshot of it.
// Run: mvn -B test -Dtest=AppStart [-Dlogin=anna:geheim]
package com.obvivex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivex.tksuite.TKSuiteActivity;
import com.obvivex.tksuite.TestSupport;
import com.obvivex.tksuite.authenticator.AuthenticatorActivity;
import com.obvivex.tksuite.syncadapter.ContactsSyncService;
import com.obvivex.tksuitesync.util.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		PbxServer server = new PbxServer();
		int port = server.start(Integer.getInteger("pbx.port", 0));
		TestSupport.installStores();
		try {
			ActivityController<TKSuiteActivity> main = Robolectric.buildActivity(TKSuiteActivity.class).setup();
			grantRequestedPermissions(main.get());
			Activity shown = main.get();
			Intent next = shadowOf(main.get()).getNextStartedActivity();
			String login = System.getProperty("login");
			if (next != null && next.getComponent().getClassName().equals(AuthenticatorActivity.class.getName())) {
				ActivityController<AuthenticatorActivity> auth = Robolectric.buildActivity(AuthenticatorActivity.class, next).setup();
				shown = auth.get();
				if (login != null && login.contains(":")) {
					logIn(auth.get(), port, login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
					if (auth.get().isFinishing()) {
						SystemSync.run(ContactsSyncService.class,
								AccountUtils.getAccounts(AccountManager.get(RuntimeEnvironment.getApplication()))[0],
								ContactsContract.AUTHORITY);
						// Robolectric does not pause the main screen when the account screen
						// starts, or resume it when that screen finishes. The runner drives pause
						// and resume itself, as Android does when the person comes back to the
						// main screen.
						main.pause().resume();
						shown = main.get();
						final View content = shown.findViewById(android.R.id.list);
						TestSupport.waitUntil(() -> content instanceof AbsListView && ((AbsListView) content).getChildCount() > 0);
					}
				}
			}
			print(shown);
			screenshot(shown);
		} finally {
			server.stop();
		}
	}

	/** Grants what the app asked for, as a person taps "allow". */
	private static void grantRequestedPermissions(Activity activity) {
		// Android shows its permission dialog, where the person may deny some or all permissions;
		// here every permission is granted at once. Only the last request is granted, so
		// permissions asked for in an earlier request stay denied.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request != null) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			System.out.println("Granted: " + String.join(", ", request.requestedPermissions));
		}
	}

	private static void logIn(Activity auth, int port, String user, String password) {
		((EditText) auth.findViewById(de.briveno.tksuite.R.id.host_edit)).setText("127.0.0.1");
		((EditText) auth.findViewById(de.briveno.tksuite.R.id.port_edit)).setText(Integer.toString(port));
		((EditText) auth.findViewById(de.briveno.tksuite.R.id.username_edit)).setText(user);
		((EditText) auth.findViewById(de.briveno.tksuite.R.id.password_edit)).setText(password);
		auth.findViewById(de.briveno.tksuite.R.id.ok_button).performClick();
		final TextView message = (TextView) auth.findViewById(de.briveno.tksuite.R.id.message);
		final String progress = message.getText().toString();
		TestSupport.waitUntil(() -> auth.isFinishing() || !message.getText().toString().equals(progress));
	}

	private static void print(Activity activity) {
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		describe(activity.getWindow().getDecorView(), "  ");
	}

	/** Prints each visible text, and each row of a list on one line. */
	private static void describe(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		if (view.getParent() instanceof AbsListView) {
			System.out.println(indent + "row: " + String.join(" | ", texts(view, new ArrayList<>())));
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: (text.getHint() == null ? "" : "[" + text.getHint() + "]");
			if (!shown.trim().isEmpty()) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	private static List<String> texts(View view, List<String> out) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	private static void screenshot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/app-start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}
}
