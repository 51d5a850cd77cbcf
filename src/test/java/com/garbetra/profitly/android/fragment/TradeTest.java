/*
 * Opens each trade list from the drawer and checks that it fetched the matching path. It then
 * opens the first verified entry and checks its page and its counted view.
 */
package com.garbetra.profitly.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.garbetra.profitly.android.R;
import com.garbetra.profitly.backend.ProfitlyBackend;

import org.junit.Test;

public class TradeTest extends DrawerTestCase {

	@Test
	public void tradeListsLoadAndTappedEntryOpensAndCountsAView() {
		main = signIn("demo", "demo123");
		// rows and paths are aligned by index; the loop keeps the last list, Verified, for the
		// steps after it.
		String[] rows = {"All Trades", "Open Trades", "$ Gains", "% Gains", "Verified"};
		String[] paths = {"all", "open", "dollar", "percent", "verified"};
		ListView entries = null;
		for (int i = 0; i < rows.length; i++) {
			ListView list = ((TradeListFragment) open(rows[i])).getView().findViewById(R.id.entryList);
			waitUntil(() -> list.getAdapter().getCount() > 0);
			assertTrue(ProfitlyBackend.requests().contains("GET /api/trades/" + paths[i] + "?page=1"));
			entries = list;
		}
		// Verified, newest first: QRST (id 3), then EFGH
		assertEquals("$1,000 profit QRST long", text(entries, 0, R.id.entryTitle));
		tap(entries, 0);
		WebView page = ((EntryContentFragment) shown()).getView().findViewById(R.id.webView);
		assertEquals("file:///android_asset/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Exit comments: Took profits"));
		assertFalse(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("demo123"));
		// The page carries no password and may not reach other origins from its file URL.
		assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
		// Opening entry 3 raises its page views to 10 through the incrementViews form post with id
		// 3.
		waitUntil(() -> ProfitlyBackend.state("/entries/3/pageViews").asInt() == 10);
		assertEquals("3", ProfitlyBackend.lastForm("/api/trades/incrementViews").get("id"));
	}
}
