package com.garbetra.profitly.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.garbetra.profitly.android.activity.LoginActivity_;
import com.garbetra.profitly.android.activity.MainActivity_;
import com.garbetra.profitly.backend.ProfitlyBackend;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTestCase {

	@Test
	public void signInOpensMainScreenWithDrawer() {
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("demo");
		((EditText) login.findViewById(R.id.password)).setText("demo123");
		login.findViewById(R.id.loginButton).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
		assertTrue(ProfitlyBackend.requests().contains("GET /api/login"));
		assertEquals("demo", profitly.getCurrentUser().getUsername());

		MainActivity_ main = signIn("demo", "demo123");
		ListView rows = main.findViewById(R.id.navView);
		assertNotNull(rows.getAdapter());
		System.out.println("rows " + rows.getAdapter().getCount());
	}
}
