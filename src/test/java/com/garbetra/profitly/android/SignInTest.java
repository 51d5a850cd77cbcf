package com.garbetra.profitly.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.garbetra.profitly.android.activity.LoginActivity_;
import com.garbetra.profitly.android.activity.MainActivity_;
import com.garbetra.profitly.backend.ProfitlyBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends AppTestCase {

	private LoginActivity_ typeAndSignIn(String username, String password) {
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// The click only starts the sign-in. Results arrive later, so callers wait before they
		// assert.
		login.findViewById(R.id.loginButton).performClick();
		return login;
	}

	@Test
	public void signInOpensMainScreen() {
		LoginActivity_ login = typeAndSignIn("demo", "demo123");
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity_.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The request log shows the sign-in reached the backend as GET /api/login.
		assertTrue(ProfitlyBackend.requests().contains("GET /api/login"));
		assertEquals("demo", profitly.getCurrentUser().getUsername());
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyFieldShowsItsErrorAndSendsNothing() {
		LoginActivity_ login = typeAndSignIn("demo", "");
		// Each empty field gets its own error and the filled field none. Across both attempts no
		// request reaches the backend.
		assertNull(((EditText) login.findViewById(R.id.username)).getError());
		assertNotNull(((EditText) login.findViewById(R.id.password)).getError());
		login = typeAndSignIn("", "demo123");
		assertNotNull(((EditText) login.findViewById(R.id.username)).getError());
		assertTrue(ProfitlyBackend.requests().isEmpty());
	}

	@Test
	public void wrongPasswordShowsErrorAndStays() {
		LoginActivity_ login = typeAndSignIn("demo", "wrong");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Sign in failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertNull(profitly.getCurrentUser());
	}

	@Test
	public void rememberedCredentialsSignInOnNextStart() {
		LoginActivity_ first = typeAndSignIn("demo", "demo123");
		waitUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
		// kept encrypted, under the keys ensureLoggedIn() reads
		assertFalse("demo123".equals(profitly.getSharedPreferences(profitly.getString(R.string.profitly_name), 0).getString("PASSWORD", null)));
		// The same key read through getPreferences returns the plain password, while the raw
		// stored text differs from it.
		assertEquals("demo123", profitly.getPreferences().getString("PASSWORD", null));

		profitly.credentials.setUsername(null);
		profitly.refreshSubscriptions();
		// With the in-memory username cleared, demo's two subscriptions still arrive, so the
		// refresh uses the remembered credentials.
		assertEquals(2, profitly.getSubscriptions().size());

		LoginActivity_ next = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		// Nothing is typed here. The new screen fills in the username itself and moves on to the
		// main screen without any input.
		waitUntil(() -> shadowOf(next).peekNextStartedActivity() != null);
		assertEquals("demo", ((EditText) next.findViewById(R.id.username)).getText().toString());
		assertEquals(MainActivity_.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void valuesKeptUnderAnotherDeviceIdGiveTheCallersDefaults() {
		// commit writes synchronously, so both values are stored before the device id changes.
		profitly.getPreferences().edit().putString("USERNAME", "demo").putInt("VISITS", 3).commit();
		Settings.Secure.putString(profitly.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// After the id changes, the stored values come back as the defaults the caller passed, not
		// the values written above.
		assertEquals("guest", profitly.getPreferences().getString("USERNAME", "guest"));
		assertEquals(7, profitly.getPreferences().getInt("VISITS", 7));
	}

	@Test
	public void forgotPasswordOpensTheSiteAndForgetsThePassword() {
		profitly.getPreferences().edit().putString("PASSWORD", "old").apply();
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		login.findViewById(R.id.forgotPasswordButton).performClick();
		// The button opens the server's host through ACTION_VIEW. The stored password is removed
		// in the background, so its removal is awaited.
		Intent site = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(profitly.getHost(), site.getDataString());
		waitUntil(() -> !profitly.getPreferences().contains("PASSWORD"));
		// The password field on screen is cleared as well as the stored value.
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
	}
}
