/*
 * UI tests of the main screen after sign-in: drawer contents for each user, opening a screen from
 * the drawer, the nav and back buttons, and both routes back to the sign-in screen.
 */
package com.garbetra.profitly.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.garbetra.profitly.android.activity.LoginActivity_;
import com.garbetra.profitly.android.activity.MainActivity_;
import com.garbetra.profitly.android.fragment.EntryContentFragment;
import com.garbetra.profitly.android.fragment.TradeListFragment_;

import org.junit.Test;

public class MainScreenTest extends AppTestCase {

	@Test
	public void drawerWithoutSubscriptionsHasSixteenRows() {
		ListView rows = signIn("newbie", "newbie123").findViewById(R.id.navView);
		// The count includes every drawer row, with FEEDS at position 0. Demo's drawer in the next
		// test has 24.
		assertEquals(16, rows.getAdapter().getCount());
		assertEquals("FEEDS", rows.getAdapter().getItem(0).toString());
	}

	@Test
	public void rowOpensItsScreenNavButtonTogglesDrawerAndBackPops() {
		MainActivity_ main = signIn("demo", "demo123");
		ListView rows = main.findViewById(R.id.navView);
		assertEquals(24, rows.getAdapter().getCount());
		assertEquals("Penny Stock Alerts", rows.getAdapter().getItem(1).toString());
		View drawer = main.findViewById(R.id.drawer);
		open(main, "All Trades");
		// The list fills only after the trades arrive from the backend, so the test waits for rows
		// as well as for the fragment.
		waitUntil(() -> shown(main) instanceof TradeListFragment_ && ((ListView) main.findViewById(R.id.entryList)).getCount() > 0);
		assertEquals(View.GONE, drawer.getVisibility());
		assertEquals("All Trades", ((TextView) main.findViewById(R.id.navTitle)).getText().toString());

		main.findViewById(R.id.navButton).performClick();
		assertEquals(View.VISIBLE, drawer.getVisibility());
		main.findViewById(R.id.navButton).performClick();
		assertEquals(View.GONE, drawer.getVisibility());

		ListView entries = main.findViewById(R.id.entryList);
		// Tapping the first trade replaces the list with its entry. Back pops that step, and the
		// list fragment returns.
		tap(entries, 0);
		waitUntil(() -> shown(main) instanceof EntryContentFragment);
		main.findViewById(R.id.backButton).performClick();
		waitUntil(() -> shown(main) instanceof TradeListFragment_);
	}

	@Test
	public void signOutReturnsToSignIn() {
		MainActivity_ main = signIn("demo", "demo123");
		open(main, "Sign out");
		// The Sign out row starts LoginActivity_ and finishes the main screen. The session is
		// cleared in the background, hence the wait.
		assertEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		waitUntil(() -> !profitly.isLoggedIn());
		assertNull(profitly.getCurrentUser());
	}

	@Test
	public void sessionResetReturnsToSignIn() {
		MainActivity_ main = signIn("demo", "demo123");
		// The reset comes from the test, not the UI, yet the open main screen still finishes,
		// hands over to sign-in and empties the subscriptions.
		profitly.resetSession();
		waitUntil(main::isFinishing);
		assertEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, profitly.getSubscriptions().size());
	}
}
