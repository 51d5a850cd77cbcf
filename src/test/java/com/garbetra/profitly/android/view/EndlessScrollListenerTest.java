/*
 * Drives an anonymous EndlessScrollListener with hand-fed onScroll calls (no view, first visible
 * row, rows in view, total rows) and records each page its onLoadMore asks for. It checks three
 * things: each next page is asked for once, nothing more is asked while that page is still on its
 * way, and a smaller total starts the count again from page 2.
 */
package com.garbetra.profitly.android.view;

import static org.junit.Assert.assertEquals;

import com.garbetra.profitly.android.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EndlessScrollListenerTest extends AppTestCase {

	@Test
	public void asksOnceForEachNextPageNearTheEndAndStartsAgainWhenTheListShrinks() {
		List<Integer> pages = new ArrayList<>();
		EndlessScrollListener listener = new EndlessScrollListener(10) {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				pages.add(page);
			}
		};
		listener.onScroll(null, 0, 5, 20); // page 1 landed: 5 of 20 rows shown, 15 to go
		listener.onScroll(null, 4, 5, 20);
		assertEquals(List.of(), pages);
		// The rows left below the view are 20 - 5 - 5 = 10, which reaches the threshold of 10
		// passed to the constructor, so page 2 is asked for. At first row 4 there were still 11
		// rows below, and nothing was asked.
		listener.onScroll(null, 5, 5, 20); // within 10 rows of the end
		listener.onScroll(null, 15, 5, 20); // page 2 still on its way
		assertEquals(List.of(2), pages);
		listener.onScroll(null, 15, 5, 40); // page 2 landed
		listener.onScroll(null, 25, 5, 40);
		assertEquals(List.of(2, 3), pages);

		listener.onScroll(null, 0, 0, 0); // emptied for another list, whose page 1 then lands
		listener.onScroll(null, 0, 5, 20);
		listener.onScroll(null, 5, 5, 20);
		assertEquals(List.of(2, 3, 2), pages);
		listener.onScroll(null, 0, 3, 3); // shrunk to a short list: its next page at once
		assertEquals(List.of(2, 3, 2, 2), pages);
	}
}
