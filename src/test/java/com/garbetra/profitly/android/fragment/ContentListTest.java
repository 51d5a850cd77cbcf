/*
 * Checks the content list screens against the test backend: the dashboard feed, a subscription's
 * type tabs and the guru bookmarks. Each test signs in, opens a drawer row and waits for the
 * adapter count the backend's data gives. It then inspects rows through title() and checks which
 * API requests were made.
 */
package com.garbetra.profitly.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.profitly.android.AppTestCase;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.activity.MainActivity_;
import com.garbetra.profitly.backend.ProfitlyBackend;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ContentListTest extends AppTestCase {

	/**
	 * Asks the adapter for a row with no recycled view, so the title reflects current data even
	 * for rows never scrolled into sight.
	 */
	static TextView title(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.contentTitle);
	}

	@Test
	public void dashboardFeedPagesOnScrollColoursViewedAndOpensContent() {
		MainActivity_ main = signIn("demo", "demo123");
		ContentListFragment feed = open(main, "Dashboard Feed");
		// Eight rows need both feed pages, which is why both page requests must have been made.
		waitUntil(() -> feed.listView.getAdapter().getCount() == 8);
		assertTrue(ProfitlyBackend.requests().containsAll(List.of("GET /api/content?page=1", "GET /api/content?page=2")));
		assertEquals("Dashboard Feed", ((TextView) main.findViewById(R.id.navTitle)).getText());
		assertEquals("Reading Level 2", title(feed.listView, 5).getText());
		// Row 5 starts unread and row 7 already read, each compared with the fragment's own colour
		// fields.
		assertEquals(feed.notViewedColor, title(feed.listView, 5).getCurrentTextColor());
		assertEquals(feed.viewedColor, title(feed.listView, 7).getCurrentTextColor());

		ContentDetailFragment detail = tap(main, feed.listView, 5);
		assertEquals("Reading Level 2", detail.titleView.getText());
		// Opening the content marks it read on the backend.
		waitUntil(() -> ProfitlyBackend.requests().contains("POST /api/read/2"));
		main.onBackPressed();
		// The list is fetched from the screen anew after back. The wait covers both the reload and
		// row 5 turning to the viewed colour.
		ContentListFragment back = (ContentListFragment) shown(main);
		waitUntil(() -> back.listView.getAdapter().getCount() == 8 && title(back.listView, 5).getCurrentTextColor() == back.viewedColor);
	}

	@Test
	public void subscriptionTabsShowTheirTypeAtOnceAndOpenTheSubscriptionsTexts() {
		MainActivity_ main = signIn("demo", "demo123");
		ContentListFragment list = open(main, "Penny Stock Alerts");
		waitUntil(() -> list.listView.getAdapter().getCount() == 5);
		assertTrue(ProfitlyBackend.requests().toString(), ProfitlyBackend.requests().contains("GET /api/content/1/?page=1"));

		// Tab 2 narrows the subscription to its email texts, fetched with the type in the path.
		list.tabBar.getTab(2).performClick();
		waitUntil(() -> list.listView.getAdapter().getCount() == 2);
		assertEquals("Earnings week plan", title(list.listView, 0).getText());
		assertEquals("Weekly recap", title(list.listView, 1).getText());
		assertTrue(ProfitlyBackend.requests().contains("GET /api/content/1/email?page=1"));

		// Tab 4 is not a list: it replaces the screen with a web fragment showing the
		// subscription's text.
		list.tabBar.getTab(4).performClick();
		WebContentFragment links = (WebContentFragment) shown(main);
		waitUntil(() -> shadowOf(links.webView).getLastLoadDataWithBaseURL() != null);
		assertEquals("file:///android_asset/", shadowOf(links.webView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(links.webView).getLastLoadDataWithBaseURL().data.contains("<div><p>Trading rules: cut losses quickly.</p></div>"));
	}

	@Test
	public void guruBookmarksListTheBookmarkedContents() {
		MainActivity_ main = signIn("demo", "demo123");
		ContentListFragment bookmarks = open(main, "Guru Bookmarks");
		waitUntil(() -> bookmarks.listView.getAdapter().getCount() == 1);
		assertEquals("Reading Level 2", title(bookmarks.listView, 0).getText());
		assertEquals("Guru Bookmarks", ((TextView) main.findViewById(R.id.navTitle)).getText());
		assertTrue(ProfitlyBackend.requests().contains("GET /api/bookmarks/guru"));

		// back from a content: the list is loaded again and shows each content once
		tap(main, bookmarks.listView, 0);
		main.onBackPressed();
		// Back returns the very same fragment object, which reloads. The second request and a
		// count still at 1 show that the old rows were replaced, not appended to.
		assertEquals(bookmarks, shown(main));
		waitUntil(() -> Collections.frequency(ProfitlyBackend.requests(), "GET /api/bookmarks/guru") == 2);
		// The count is checked only once the progress bar is gone, after the reload has finished.
		waitUntil(() -> bookmarks.progressBar.getVisibility() == View.GONE);
		assertEquals(1, bookmarks.listView.getAdapter().getCount());
	}
}
