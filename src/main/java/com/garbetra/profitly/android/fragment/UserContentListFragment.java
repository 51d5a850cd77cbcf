/*
 * Lists user content newest first, either page by page or as bookmarked items only.
 * onActivityCreated creates the backing list unless the fragment was restored, sets up the list
 * view and adapter, and loads page 1. Later pages are requested by the scroll listener as the user
 * nears the end. Each batch is merged into the one shared list, re-sorted by date and shown by
 * notifying the adapter, which wraps that same list. Tapping a row opens a UserContentFragment for
 * that item.
 */
package com.garbetra.profitly.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.UserContent;
import com.garbetra.profitly.android.view.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserContentListFragment extends ProfitlyFragment {
    ListView contentList;
    ProgressBar progressBar;
    boolean bookmarksOnly;
    int textColor;

    private List<UserContent> contents;
    private ContentAdapter adapter;
    /**
     * Asks for the next page as the list nears its end; 10 is passed to EndlessScrollListener as
     * its visible threshold.
     */
    private final ContentPagingScrollListener pagingListener = new ContentPagingScrollListener(10);
    private final DateComparator dateComparator = new DateComparator();

    private static class DateComparator implements Comparator<UserContent> {
        @Override
        public int compare(UserContent left, UserContent right) {
            // Right is compared against left, so later dates sort first.
            return right.getDate().compareTo(left.getDate());
        }
    }

    public class ContentPagingScrollListener extends EndlessScrollListener {
        public ContentPagingScrollListener(int visibleThreshold) {
            super(visibleThreshold);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            loadPage(page);
        }
    }

    void loadPage(int page) {
        setProgressVisible(true);
        // Bookmarks come from a single call that ignores page.
        if (bookmarksOnly) {
            addContents(profitly.getBookmarkedUserContents());
        } else {
            addContents(profitly.getUserContents(page));
        }
    }

    void setupList() {
        setupToolbar();
        showBackButton();
        if (bookmarksOnly) {
            setTitle("User Bookmarks");
        } else {
            setTitle("User Content");
        }
        // The adapter wraps this same contents list, so it must exist before this runs, and items
        // added in addContents appear after notifyDataSetChanged.
        adapter = new ContentAdapter(profitly, contents);
        contentList.setAdapter(adapter);
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserContent content = contents.get(position);
                // The fragment's current title becomes the back title of the opened item.
                ArticleFragment contentFragment = UserContentFragment.builder().content(content).backTitle(title).build();
                showFragment(contentFragment);
            }
        });
        // Paging is attached only for the full feed, since bookmarks arrive in one batch.
        if (!bookmarksOnly) {
            contentList.setOnScrollListener(pagingListener);
        }
    }

    void setProgressVisible(boolean visible) {

        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    void addContents(List<UserContent> contents) {
        // A null result adds nothing but still hides the progress bar; items are not
        // de-duplicated, and the whole list is re-sorted after each batch.
        if (contents != null) {
            this.contents.addAll(contents);
            Collections.sort(this.contents, dateComparator);
            adapter.notifyDataSetChanged();
        }
        setProgressVisible(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A restored fragment keeps its earlier contents list and skips the initial load.
        if (!restored) {
            this.contents = new ArrayList<UserContent>();
        }
        setupList();
        if (!restored) {
            loadPage(1);
        }
        else {
            setProgressVisible(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    private class ContentAdapter extends ArrayAdapter<UserContent> {
        private final Context context;
        private final List<UserContent> contents;

        public ContentAdapter(Context context, List<UserContent> contents) {
            super(context, R.layout.user_content_list_item, contents);
            this.context = context;
            this.contents = contents;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused; the holder kept as the tag avoids looking up
            // the text views again.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.content_list_item, parent, false);
                ContentViewHolder holder = new ContentViewHolder();
                holder.titleView = convertView.findViewById(R.id.contentTitle);
                holder.authorView = convertView.findViewById(R.id.contentAuthor);
                holder.dateView = convertView.findViewById(R.id.contentDate);
                convertView.setTag(holder);
            }

            ContentViewHolder holder = (ContentViewHolder) convertView.getTag();
            UserContent content = contents.get(position);

            holder.titleView.setText(content.getTitle());
            holder.authorView.setText(content.getAuthor());
            holder.dateView.setText(dateFormat.format(content.getDate()));
            // Every row uses the textColor field for all three texts.
            holder.titleView.setTextColor(textColor);
            holder.authorView.setTextColor(textColor);
            holder.dateView.setTextColor(textColor);

            return convertView;
        }

        class ContentViewHolder {
            public TextView titleView;
            public TextView authorView;
            public TextView dateView;
        }
    }
}
