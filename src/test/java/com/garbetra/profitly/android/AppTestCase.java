package com.garbetra.profitly.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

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

	protected Profitly profitly;

	@Before
	public void setUpDevice() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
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
		fail("condition not reached in 10 s");
	}

	/**
	 * Signs in as the given user and starts the main screen, with its drawer filled.
	 */
	protected MainActivity_ signIn(String username, String password) {
		profitly.login(username, password, false);
		profitly.setUser(profitly.getLoginResponse().getUser());
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		waitUntil(() -> {
			ListView rows = activity.findViewById(R.id.navView);
			return rows.getAdapter() != null && rows.getChildCount() > 0;
		});
		return activity;
	}
}
