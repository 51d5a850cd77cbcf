/*
 * Checks the guru trade and commentary streams. Both lists come from the stream API with a trades
 * flag, and opening a trade message renders its text, adds to its page views and accepts a comment
 * through the JavaScript bridge.
 */
package com.garbetra.profitly.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.profitly.android.AppTestCase;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.activity.MainActivity_;
import com.garbetra.profitly.android.webbridge.ContentBridge;
import com.garbetra.profitly.backend.ProfitlyBackend;

import org.junit.Test;

public class DingMessageTest extends AppTestCase {

	/**
	 * Renders a row afresh with no recycled view and returns the text of one of its TextViews by
	 * id.
	 */
	static String text(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void guruTradesOpenTheirMessageAndCountAViewOfTheTrade() {
		MainActivity_ main = signIn("demo", "demo123");
		DingMessageListFragment trades = open(main, "Guru Trades");
		waitUntil(() -> trades.listView.getAdapter().getCount() == 2);
		assertTrue(ProfitlyBackend.requests().contains("GET /api/stream?page=1&trades=true"));
		assertEquals("Bought 1000 ABCD at 2.50", text(trades.listView, 0, R.id.messageTitle));
		assertEquals("Added 500 to WXYZ long at 1.40, New average 1.30, 1000 long total", text(trades.listView, 1, R.id.messageTitle));
		assertEquals("Penny Stock Alerts", text(trades.listView, 0, R.id.messageNewsletter));

		DingMessageContentFragment message = tap(main, trades.listView, 0);
		// Waiting on the backend's page view count shows that the open counted a view of entry 1.
		waitUntil(() -> ProfitlyBackend.state("/entries/1/pageViews").asInt() == 4);
		assertEquals("guru", message.authorView.getText());
		String html = shadowOf(message.webView).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<div>Bought 1000 ABCD at 2.50 - Breakout over 2.40<br/><br/>"));
		assertTrue(html.contains("data-content=\"1\" data-url=\"http://localhost:8089/api/comment/entry\"/>"));
		// The rendered page must not carry the password.
		assertFalse(html.contains("demo123"));
		// The bridge call stands in for the page's submit; its first argument matches the last
		// segment of the form's data-url.
		assertTrue(((ContentBridge) shadowOf(message.webView).getJavascriptInterface("Android")).postComment("entry", "1", "Nice"));
		assertTrue(ProfitlyBackend.state("/entries/1/userComments").toString().contains("Nice"));

		main.onBackPressed();
		// Commentary uses the same list fragment, with the trades flag set to false.
		DingMessageListFragment commentary = open(main, "Guru Commentary");
		waitUntil(() -> commentary.listView.getAdapter().getCount() == 2);
		assertEquals("Market looks toppy, raising cash.", text(commentary.listView, 0, R.id.messageTitle));
		assertTrue(ProfitlyBackend.requests().contains("GET /api/stream?page=1&trades=false"));
	}
}
