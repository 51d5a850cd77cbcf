/*
 * The list calls onScroll on every scroll. It compares the item count with the count it saw last
 * to notice that a page has arrived, then calls onLoadMore when the end comes near. Example:
 * visibleThreshold 5, 20 items, first visible row 12, 4 visible: 12+4+5=21 ≥ 20, so page 2 is
 * requested.
 */
package com.garbetra.profitly.android.view;

import android.widget.AbsListView;

/**
 * Asks for the next page once the list is scrolled to within visibleThreshold rows of its end.
 * The first page is loaded by the screen itself, so the first call asks for page 2. A list that
 * shrinks (a new adapter) starts again from page 1.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private final int visibleThreshold;

	private int currentPage = 1;

	private int previousTotalItemCount = 0;

	/**
	 * Starts true, so the first page's arrival only records the count and requests nothing.
	 */
	private boolean loading = true;

	public EndlessScrollListener(int visibleThreshold) {
		this.visibleThreshold = visibleThreshold;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount < previousTotalItemCount) {
			currentPage = 1;
			previousTotalItemCount = totalItemCount;
			// A list cleared to zero keeps loading true, so the next growth is only recorded. A
			// list shrunk but not emptied may ask for page 2 on the same call.
			loading = totalItemCount == 0;
		}
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
		}
		// Requests again only after the count has grown since the last request.
		if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			currentPage++;
			loading = true;
			onLoadMore(currentPage, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public abstract void onLoadMore(int page, int totalItemsCount);
}
