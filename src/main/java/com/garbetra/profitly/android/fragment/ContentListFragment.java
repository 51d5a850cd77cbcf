/*
 * Shows a newest-first list of content items for a subscription, for the bookmarks or for the
 * general feed, and opens a detail screen when a row is tapped. onActivityCreated builds the list
 * and adapter through setupList, then asks loadPage for page 1. loadPage picks the source from
 * showBookmarks and subscription and hands the result to showContent, which posts it to
 * contentLiveData; that LiveData's observer appends the rows and re-sorts them. Later pages come
 * from the scroll listener, and picking a content tab clears the rows and reloads page 1 for that
 * type. The package-visible fields are filled by a subclass before onActivityCreated runs.
 */
package com.garbetra.profitly.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.Content;
import com.garbetra.profitly.android.model.Subscription;
import com.garbetra.profitly.android.view.ContentTabBar;
import com.garbetra.profitly.android.view.EndlessScrollListener;
import com.garbetra.profitly.android.view.TabBar;
import com.garbetra.profitly.android.view.TabBarButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentListFragment extends ProfitlyFragment implements TabBar.TabSelectionListener {

    /**
     * Taken from the runtime class, so in a subclass the log tag is the subclass's simple name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Replaced on every setupList call; its items list is the only store the rows are drawn from.
     */
    private ContentAdapter adapter;

    boolean showBookmarks;
    Subscription subscription;

    int viewedColor;
    int notViewedColor;

    ListView listView;
    ProgressBar progressBar;
    ContentTabBar tabBar;

    /**
     * Index of the active content tab, or -1 when none is active. It picks the content type and
     * outlives setupList, so configureTabBar can restore the highlight.
     */
    private int selectedTab = -1;

    private MutableLiveData<List<Content>> contentLiveData;

    /**
     * Tabs 0 to 3 map to type names. Both -1 and the link tabs give null, and loadPage passes that
     * value to getSubscriptionContents as it is.
     */
    private String getContentType() {
        switch (selectedTab) {
            case 0:
                return "watchlist";
            case 1:
                return "videolesson";
            case 2:
                return "email";
            case 3:
                return "webinar";
        }
        return null;
    }

    /**
     * Called only when subscription is non-null. Each tab's enabled state follows the
     * subscription: tab 1 needs the videolesson flag, tab 3 the webinar flag, and tabs 4 and 5
     * need non-blank link or getting-started text. Tabs 0 and 2 are left as they are.
     */
    private void configureTabBar() {
        tabBar.setVisibility(View.VISIBLE);
        tabBar.addListener(this);
        tabBar.getTab(1).setEnabled(subscription.isVideolesson());
        tabBar.getTab(3).setEnabled(subscription.isWebinar());
        tabBar.getTab(4).setEnabled(org.springframework.util.StringUtils.hasText(subscription.getImportantLinks()));
        tabBar.getTab(5).setEnabled(org.springframework.util.StringUtils.hasText(subscription.getGettingStarted()));

        // Restores the highlight of a tab that was chosen before the view was rebuilt.
        if (selectedTab != -1) tabBar.getTab(selectedTab).setSelected(true);
    }

    /**
     * Empties the old rows and paging before building a new adapter. The title comes from
     * bookmarks first, then the subscription name, then the feed.
     */
    void setupList() {
        clearAdapter();
        resetPaging();
        if (showBookmarks) {
            setTitle("Guru Bookmarks");
        }
        else if (subscription != null) {
            setTitle(subscription.getName());
        }
        else {
            setTitle("Dashboard Feed");
        }

        adapter = new ContentAdapter(profitly);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onContentClicked(parent, view, position, id));
        // Bookmarks arrive in one call and take no page number, so only the other lists get
        // endless scrolling.
        if (!showBookmarks) listView.setOnScrollListener(scrollListener);

        if (subscription != null) configureTabBar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A new LiveData for each view: a kept one would hand its last page to the new observer,
        // on top of the page 1 loaded again here.
        contentLiveData = new MutableLiveData<>();
        // setupList has to come first, because it creates the adapter that the observed pages are
        // added to.
        setupList();
        loadPage(1);

        // Registering after loadPage(1) still catches page 1, because showContent uses postValue,
        // which delivers on the main thread after this method returns. Binding to the view
        // lifecycle stops delivery once the view is gone.
        contentLiveData.observe(getViewLifecycleOwner(), (List<Content> contents) -> {
            addContents(contents);
        });

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Opens the detail fragment with the current title as its back title, then marks the item
     * read. A null row is only logged.
     */
    private void onContentClicked(@SuppressWarnings("unused") AdapterView parent, @SuppressWarnings("unused") View view, int position, long id) {
        Content content = adapter.items.get(position);
        if (content != null) {
            showFragment(ContentFragment.builder()
                    .content(content)
                    .backTitle(title)
                    .build());
            openContent(content);
        }
        else {
            Log.e(tag, "onItemClick: content on position " + position + " with id " + id + " is null");
        }
    }

    /**
     * Shows the progress bar and then fetches from profitly in the same call. The page number is
     * ignored for bookmarks, and showContent hides the bar again.
     */
    void loadPage(int page) {
        showLoading(true);
        if (showBookmarks) {
            showContent(profitly.getBookmarkedContents());
        }
        else if (subscription != null) {
            showContent(profitly.getSubscriptionContents(subscription, getContentType(), page));
        }
        else {
            showContent(profitly.getContentPage(page));
        }
    }

    // Implements EndlessScrollListener

    private final ContentScrollListener scrollListener = new ContentScrollListener(10);

    /**
     * Built with a visibleThreshold of 10. EndlessScrollListener counts the pages and passes the
     * next page number to onLoadMore.
     */
    public class ContentScrollListener extends EndlessScrollListener {
        public ContentScrollListener(int visibleThreshold) {
            super(visibleThreshold);
        }

        @Override
        public void onLoadMore(int page, int totalItemCount) {
            loadPage(page);
        }
    }

    // TabSelectionListener

    @Override
    public void onTabSelected(TabBarButton tab) {
        // Each tab's tag is a string holding its index. Tapping the active tab again clears the
        // selection: with selectedTab 2, a tap on tab 2 sets it to -1, so the reload asks for a
        // null type.
        int newTab = Integer.parseInt((String) tab.getTag());
        if (newTab == selectedTab) {
            selectedTab = -1;
        }
        else {
            selectedTab = newTab;
        }

        // Switches on newTab, not selectedTab, so a content tab that was just deselected still
        // reloads its list.
        switch (newTab) {
            case 0: // watchlist
            case 1: // videolesson
            case 2: // email
            case 3: // webinar
                // The rows are cleared before page 1 of the new type arrives, so rows of two types
                // never mix.
                adapter.items.clear();
                adapter.notifyDataSetChanged();
                loadPage(1);
                break;
            case 4: // important links
                // Link tabs open a text page and leave no content tab selected.
                selectedTab = -1;
                showFragment(TextWebFragment.builder().setText(subscription.getImportantLinks()).setBackTitle(subscription.getName()).build());
                break;
            case 5: // getting started
                selectedTab = -1;
                showFragment(TextWebFragment.builder().setText(subscription.getGettingStarted()).setBackTitle(subscription.getName()).build());
                break;
        }
    }

    public void openContent(Content content) {
        profitly.updateContentRead(content, true);
    }

    void showLoading(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A null result posts nothing but still hides the bar. postValue lets this run on any thread,
     * and addContents runs later on the main thread.
     */
    void showContent(List<Content> contents) {
        if (contents != null) {
            contentLiveData.postValue(contents);
        }
        showLoading(false);
    }

    /**
     * Appends the new rows and re-sorts the whole list by date, newest first (right is compared
     * with left). Page 2 rows therefore interleave with page 1 by date, and duplicates are kept.
     */
    private void addContents(List<Content> contents) {
        adapter.items.addAll(contents);
        Collections.sort(adapter.items, (left,right) -> right.getDate().compareTo(left.getDate()));
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows come from its own items list, which getCount and getView read.
     */
    private class ContentAdapter extends ArrayAdapter<Content> {

        private final List<Content> items = new ArrayList<>();
        private final Context context;

        public ContentAdapter(Context context) {
            super(context, R.layout.content_list_item);
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Inflates a row and caches its text views in a ViewHolder only when no recycled view
            // is given. A recycled row already carries its holder in its tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.content_list_item, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.titleView = view.findViewById(R.id.contentTitle);
                holder.authorView = view.findViewById(R.id.contentAuthor);
                holder.dateView = view.findViewById(R.id.contentDate);
                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            Content content = items.get(position);
            holder.titleView.setText(content.getTitle());
            holder.authorView.setText(content.getAuthor());
            holder.dateView.setText(dateFormat.format(content.getDate()));

            // All three colours are set on every bind, because a recycled row keeps the colours of
            // whatever item it showed before.
            if (content.isViewed()) {
                holder.titleView.setTextColor(viewedColor);
                holder.authorView.setTextColor(viewedColor);
                holder.dateView.setTextColor(viewedColor);
            }
            else {
                holder.titleView.setTextColor(notViewedColor);
                holder.authorView.setTextColor(notViewedColor);
                holder.dateView.setTextColor(notViewedColor);
            }
            return view;
        }

        class ViewHolder {
            public TextView titleView;
            public TextView authorView;
            public TextView dateView;
        }
    }
}
