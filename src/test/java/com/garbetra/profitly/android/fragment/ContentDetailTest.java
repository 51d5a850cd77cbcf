/*
 * Drives the content detail screen of a signed-in user against the test backend. The shared helper
 * opens the sixth feed row. The two tests check what the WebView was given, the rating and
 * bookmark controls, and the comment path from the page's form, through the JavaScript bridge,
 * into the next load. All HTML is read from the shadow WebView's last loadDataWithBaseURL call.
 */
package com.garbetra.profitly.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garbetra.profitly.android.AppTestCase;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.activity.MainActivity_;
import com.garbetra.profitly.android.webbridge.ContentBridge;
import com.garbetra.profitly.backend.ProfitlyBackend;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContentDetailTest extends AppTestCase {

	/**
	 * Opens "Reading Level 2" (a video inlined, a comment, rated by demo and guru) from the feed.
	 */
	private ContentDetailFragment openReadingLevel2(MainActivity_ main) {
		ContentListFragment feed = (ContentListFragment) shown(main);
		// The feed holds 8 rows only once its second page is in, so position 5 exists before it is
		// tapped.
		waitUntil(() -> feed.listView.getAdapter().getCount() == 8);
		ContentDetailFragment detail = tap(main, feed.listView, 5);
		// The title views are filled at tap time but the HTML arrives later, so html() is only
		// safe to call after this wait.
		waitUntil(() -> shadowOf(detail.webView).getLastLoadDataWithBaseURL() != null);
		return detail;
	}

	private static String html(ContentDetailFragment detail) {
		return shadowOf(detail.webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void contentShowsItsTextVideosAndCommentsAndIsRatedAndBookmarked() {
		MainActivity_ main = signIn("demo", "demo123");
		open(main, "Dashboard Feed");
		ContentDetailFragment detail = openReadingLevel2(main);
		assertEquals("Reading Level 2", detail.titleView.getText());
		assertEquals("guru", detail.authorView.getText());
		assertEquals("file:///android_asset/", shadowOf(detail.webView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(html(detail).contains("<p>Watch this:</p><video preload='none' poster='img/poster.png' controls>"
				+ "<source src='http://localhost:8089/media/lesson-11.mp4' type='video/mp4'></video>"));
		assertTrue(html(detail).contains("<strong>guru</strong>"));
		assertTrue(html(detail).contains("<p>Questions welcome</p>"));
		// The bar shows demo's own rating, 4; with guru's rating the average of two is 4.5, so
		// guru's must be 5.
		assertEquals(4f, detail.ratingBar.getRating(), 0f);
		assertEquals("(Avg 4.5, 2 ratings)", detail.ratingText.getText());

		detail.ratingBar.setRating(2f);
		// Moving the bar alone stores the rating, which is read back from the backend's state for
		// content 2.
		waitUntil(() -> ProfitlyBackend.state("/contents/2/ratings/demo").asDouble() == 2.0);

		// Content 2 starts bookmarked, so the first click removes it and the second adds it back,
		// each step confirmed by its toast.
		main.findViewById(R.id.contextButton).performClick();
		waitUntil(() -> "Bookmark removed".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ProfitlyBackend.requests().contains("POST /api/bookmarks/guru/remove/2"));
		assertTrue(ProfitlyBackend.state("/users/demo/guruBookmarks").isEmpty());
		main.findViewById(R.id.contextButton).performClick();
		waitUntil(() -> "Bookmark added".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[2]", ProfitlyBackend.state("/users/demo/guruBookmarks").toString());
	}

	@Test
	public void commentFormPostsThroughTheAppWithTheUsersCredentialsAndTheNextLoadShowsTheComment() {
		MainActivity_ main = signIn("demo", "demo123");
		open(main, "Dashboard Feed");
		ContentDetailFragment detail = openReadingLevel2(main);
		String page = html(detail);
		assertTrue(page.contains("<script src='js/content_script.js'></script>"));
		assertTrue(page.contains("var u=\"demo\";"));
		assertFalse(page.contains("demo123"));
		// The page carries the user name but not the password, and its file-URL scripts may not
		// reach other origins.
		assertFalse(detail.webView.getSettings().getAllowUniversalAccessFromFileURLs());
		// Group 1 captures the content id and group 2 the posting URL, both taken from the submit
		// button's data attributes.
		Matcher form = Pattern.compile("<textarea id=\"comment_input\" name=\"comments\".*<input type=\"submit\"[^>]* "
				+ "data-content=\"(\\d+)\" data-url=\"([^\"]+)\"/>").matcher(page);
		assertTrue(form.find());
		assertEquals("http://localhost:8089/api/comment/content", form.group(2));

		// What content_script.js calls on the submit button's click: the type ends the data-url.
		ContentBridge bridge = (ContentBridge) shadowOf(detail.webView).getJavascriptInterface("Android");
		// The markup-like text checks escaping: on the next load it must come back as &amp;, &lt;
		// and &gt;.
		assertTrue(bridge.postComment("content", form.group(1), "Thanks & more <please>"));

		main.onBackPressed();
		String next = html(openReadingLevel2(main));
		assertTrue(next.contains("<strong>demo</strong>"));
		assertTrue(next.contains("<p>Thanks &amp; more &lt;please&gt;</p>"));
		// The page captured before posting lacked the comment, so the comment arrived through the
		// reload, not the first render.
		assertFalse(page.contains("Thanks"));
	}
}
