/*
 * Prints a text rendering of each screen as the app goes from launch to the main screen. It drives
 * the app like a user would, by typing into the sign-in fields and pressing the button. If the
 * backend rejects the sign-in, it prints the alert's message and stops.
 */
package com.garbetra.profitly.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.profitly.backend.ProfitlyBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app the way the host does (README's run command; not part of the test run): the
 * backend stand-in with its sample data, the launcher activity from the manifest's launcher
 * intent, sign-in with -Duser/-Dpassword (default demo/demo123), then the main screen.
 */
public class RunApp extends AppTestCase {

	@Test
	public void run() throws Exception {
		Intent launch = profitly.getPackageManager().getLaunchIntentForPackage(profitly.getPackageName());
		Activity login = start(launch);
		print("Sign-in screen (" + login.getClass().getSimpleName() + ")", login);

		((EditText) login.findViewById(R.id.username)).setText(System.getProperty("user", "demo"));
		((EditText) login.findViewById(R.id.password)).setText(System.getProperty("password", "demo123"));
		login.findViewById(R.id.loginButton).performClick();
		// Either outcome ends the wait: a started activity on success or an alert on failure.
		// waitUntil fails the run after 10 s if neither appears.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			System.out.println("Alert: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			return;
		}
		Activity main = start(shadowOf(login).getNextStartedActivity());
		waitUntil(() -> ((ListView) main.findViewById(R.id.navView)).getChildCount() > 0);
		print("Main screen (" + main.getClass().getSimpleName() + ")", main);
		System.out.println("Requests served: " + ProfitlyBackend.requests());
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		// The intent names its activity only by class name. The class is loaded by reflection and
		// checked to be an Activity before it is built with that intent as its starting intent.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(String title, Activity activity) {
		System.out.println("== " + title);
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// Skips hidden views along with everything under them, so only what a user could see is
		// printed.
		if (view.getVisibility() != View.VISIBLE) return;
		// Views without an id get no suffix. Others print as, for example, #username.
		String id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
		// ListView is checked before ViewGroup because a ListView is also a ViewGroup. Its adapter
		// rows are printed, including rows that are not laid out.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			System.out.println(indent + "list" + id + ", " + list.getCount() + " rows:");
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println(indent + "  | " + list.getItemAtPosition(i));
			}
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			// EditText is a TextView, so it is caught here. Its hint is printed, not the typed
			// text.
			String shown = view instanceof EditText ? "(hint: " + text.getHint() + ")" : "\"" + text.getText() + "\"";
			System.out.println(indent + view.getClass().getSimpleName() + id + " " + shown);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children keep the parent's indent, so only list rows are indented and nesting
				// doesn't show.
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
