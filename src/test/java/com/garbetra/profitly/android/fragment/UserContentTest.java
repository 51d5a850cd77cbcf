/*
 * Checks user content. The list opens an article whose HTML inlines its video, the context button
 * toggles the article's bookmark, and the user bookmarks list shows what remains bookmarked.
 */
package com.garbetra.profitly.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.garbetra.profitly.android.AppTestCase;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.activity.MainActivity_;
import com.garbetra.profitly.backend.ProfitlyBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserContentTest extends AppTestCase {

	@Test
	public void userContentOpensAnArticleWhoseBookmarkTogglesAndUserBookmarksListTheRest() {
		MainActivity_ main = signIn("demo", "demo123");
		UserContentListFragment list = open(main, "User Content");
		waitUntil(() -> list.contentList.getAdapter().getCount() == 3);
		assertTrue(ProfitlyBackend.requests().contains("GET /api/usercontent?page=1"));
		// Reuses ContentListTest's row-title helper, since these rows use the same title view id.
		assertEquals("Journal: week 12", ContentListTest.title(list.contentList, 0).getText());

		ArticleFragment article = tap(main, list.contentList, 0);
		assertEquals("Journal: week 12", article.titleView.getText());
		// The title is set at once but the HTML loads later, hence the wait.
		waitUntil(() -> shadowOf(article.webView).getLastLoadDataWithBaseURL() != null);
		assertEquals("file:///android_asset/", shadowOf(article.webView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(article.webView).getLastLoadDataWithBaseURL().data.contains("<p>Two trades, both green.</p><video preload='none' "
				+ "poster='img/poster.png' controls><source src='http://localhost:8089/media/journal-21.mp4' type='video/mp4'></video>"));

		// demo already has bookmark 1, so the first click adds 2, giving [1,2], and the second
		// click removes 2 again.
		main.findViewById(R.id.contextButton).performClick();
		waitUntil(() -> "Bookmark added".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[1,2]", ProfitlyBackend.state("/users/demo/userBookmarks").toString());
		main.findViewById(R.id.contextButton).performClick();
		waitUntil(() -> "Bookmark removed".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ProfitlyBackend.requests().contains("POST /api/bookmarks/user/remove/2"));

		// Only bookmark 1 is left, which the backend serves as "My first trade".
		UserContentListFragment bookmarks = open(main, "User Bookmarks");
		waitUntil(() -> bookmarks.contentList.getAdapter().getCount() == 1);
		assertEquals("My first trade", ContentListTest.title(bookmarks.contentList, 0).getText());
		assertTrue(ProfitlyBackend.requests().contains("GET /api/bookmarks/user"));
	}
}
