/*
 * Base class for the app's Robolectric tests. setUpDevice runs before each test and prepares the
 * simulated device, the local backend and the Profitly singleton. Background results reach views
 * only when the main looper is idled, so waitUntil and shown idle it before they read anything.
 * signIn chains these steps: log in, start MainActivity_, then wait for the drawer.
 */
package com.garbetra.profitly.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.RuntimeEnvironment;

import com.garbetra.profitly.android.activity.MainActivity_;
import com.garbetra.profitly.backend.ProfitlyBackend;

import java.security.Security;
import java.util.function.BooleanSupplier;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Shared setup: the simulated device looks like a device where the app needs it (an ANDROID_ID of
 * 16 hex chars, BouncyCastle first, as Android serves PBEWithMD5AndDES), the backend stand-in runs
 * with its sample data on the port of R.string.server, and no credentials are left from a test
 * before.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * The app singleton, which setup and every test share.
	 */
	protected Profitly profitly;

	@Before
	public void setUpDevice() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Replaces BC unless it is already first, so repeated setups leave a single BC provider at
		// position 1.
		if (Security.getProvider("BC") == null || Security.getProviders()[0] != Security.getProvider("BC")) {
			Security.removeProvider("BC");
			Security.insertProviderAt(new BouncyCastleProvider(), 1);
		}
		ProfitlyBackend.start(8089);
		ProfitlyBackend.reset();
		profitly = Profitly_.getInstance();
		profitly.credentials.setUsername(null);
		profitly.credentials.setPassword(null);
	}

	/**
	 * Runs the main looper until the background work has landed and the condition holds.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		// Has a 10 000 ms deadline. Each pass idles the looper, checks the condition, then sleeps
		// 10 ms so background threads can post their results.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// fail throws, so a condition that is never met fails the test instead of returning
		// quietly.
		fail("condition not reached in 10 s");
	}

	/**
	 * Signs in as the given user and starts the main screen, with its drawer filled.
	 */
	protected MainActivity_ signIn(String username, String password) {
		profitly.login(username, password, false);
		// The user is set before the activity is built, so the activity starts with it already in
		// place.
		profitly.setUser(profitly.getLoginResponse().getUser());
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		waitUntil(() -> {
			ListView rows = activity.findViewById(R.id.navView);
			// An adapter alone isn't enough. A child count above zero means rows have been laid
			// out.
			return rows.getAdapter() != null && rows.getChildCount() > 0;
		});
		return activity;
	}

	/** The screen shown once the main looper is idle. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T shown(MainActivity_ main) {
		shadowOf(Looper.getMainLooper()).idle();
		// Commits queued transactions, so the lookup finds the fragment just requested rather than
		// the earlier one.
		main.getSupportFragmentManager().executePendingTransactions();
		return (T) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	/** Taps the drawer row with the given text and returns the screen it opens. */
	public static <T extends Fragment> T open(MainActivity_ main, String row) {
		ListView rows = main.findViewById(R.id.navView);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i).toString().equals(row)) {
				tap(rows, i);
				return shown(main);
			}
		}
		throw new AssertionError("no drawer row " + row);
	}

	/** Taps the list's row at the position and returns the screen it opens. */
	public static <T extends Fragment> T tap(MainActivity_ main, AdapterView<?> list, int position) {
		tap(list, position);
		return shown(main);
	}

	public static void tap(AdapterView<?> list, int position) {
		// Builds a fresh row view for the click and passes the position as the id as well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The text of a view in the row drawn at the position. */
	public static String text(AdapterView<?> list, int position, int id) {
		// Inflates a new row view, so rows that are off screen work too. The id must name a
		// TextView in that row.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
