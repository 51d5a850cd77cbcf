/*
 * Shows a paged, newest-first list of messages, either trades or commentary depending on
 * showTrades, and opens a detail fragment when one is tapped. onActivityCreated builds the list
 * through setupList and then asks loadPage for page 1 unless the fragment was restored; after that
 * the scroll listener asks for later pages. Each page goes to appendMessages, which merges it into
 * the messages list, re-sorts the whole list by date and refreshes the adapter. The adapter and
 * the click handler read that same list object, so row positions and list indexes agree.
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
import com.garbetra.profitly.android.model.DingMessage;
import com.garbetra.profitly.android.model.Entry;
import com.garbetra.profitly.android.model.EntryDingMessage;
import com.garbetra.profitly.android.model.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DingMessageListFragment extends ProfitlyFragment {
    ListView listView;
    ProgressBar progressBar;
    /**
     * listView and progressBar are not set in this class (the subclass binds them from the
     * layout); showTrades picks which feed loadPage requests and which title setupList shows.
     */
    boolean showTrades;

    /**
     * Shared by reference with the adapter; onActivityCreated creates it only when the fragment
     * was not restored, so a restored fragment keeps the messages it already had.
     */
    private List<DingMessage> messages;
    /**
     * The threshold of 10 is handed to EndlessScrollListener, whose onLoadMore callback is routed
     * to loadPage.
     */
    private final PageScrollListener scrollListener = new PageScrollListener(10);
    private final DateComparator dateComparator = new DateComparator();
    private DingMessageAdapter adapter;

    /**
     * Only the fact of a change matters here: getView looks up the newsletter name on every bind,
     * so redrawing the rows is enough to pick up new subscription names.
     */
    private void onSubscriptionsChanged(List subscriptions) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the spinner, fetches the page and hands the result to appendMessages, which hides the
     * spinner again; the subclass runs this on a background executor and sends the UI steps back
     * to the main thread.
     */
    void loadPage(int pageNumber) {
        showProgress(true);
        appendMessages(profitly.getDingMessages(pageNumber, showTrades));
    }

    public void markMessageRead(Long id) {
        profitly.incrementTradeViews(id);
    }

    void setupList() {
        resetToolbar();
        showBackButton();
        if (showTrades) {
            setTitle("Guru Trades");
        } else {
            setTitle("Guru Commentary");
        }
        // Must run after messages has been assigned, because the adapter keeps a reference to that
        // list; assigning a new list later would leave the adapter showing the old one.
        adapter = new DingMessageAdapter(getActivity(), messages);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position indexes messages directly, which is valid because the adapter wraps the
                // same list.
                DingMessage message = messages.get(position);
                DingMessageContentFragment messageFragment = DingMessageFragment.builder().setMessage(message).setBackTitle(title).build();
                showFragment(messageFragment);
                // Only entry-backed messages carry an id that is reported as viewed; other message
                // types open without it.
                if (message instanceof EntryDingMessage) {
                    Entry entry = ((EntryDingMessage) message).getEntry();
                    markMessageRead(entry.getId());
                }
            }
        });

        listView.setOnScrollListener(scrollListener);

        // Bound to the view's lifecycle, so the observer is removed when the view is destroyed and
        // added again for a new view.
        profitly.getSubscriptionsLiveData().observe(getViewLifecycleOwner(), this::onSubscriptionsChanged);
    }

    void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    void appendMessages(List<DingMessage> newMessages) {
        // A null page adds nothing, but the spinner is still hidden below so a failed fetch does
        // not leave it showing.
        if (newMessages != null) {
            messages.addAll(newMessages);
            // Sorting the whole list after each append keeps it newest first across pages whose
            // dates overlap; duplicate messages are not removed.
            Collections.sort(messages, dateComparator);
            adapter.notifyDataSetChanged();
        }
        showProgress(false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // restored comes from the base fragment; when it is set, the existing list is kept, no
        // first page is fetched and the spinner is simply hidden.
        if (!restored) {
            messages = new ArrayList<>();
        }
        setupList();
        if (!restored) {
            loadPage(1);
        } else {
            showProgress(false);
        }
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Orders by date, newest first: for a at 10:00 and b at 11:00, b.compareTo(a) is positive, so
     * a is placed after b.
     */
    private static class DateComparator implements Comparator<DingMessage> {
        @Override
        public int compare(DingMessage a, DingMessage b) {
            return b.getDate().compareTo(a.getDate());
        }
    }

    /**
     * Passes the page number counted by the base scroll listener straight to loadPage.
     */
    public class PageScrollListener extends com.garbetra.profitly.android.view.EndlessScrollListener {

        public PageScrollListener(int visibleThreshold) {
            super(visibleThreshold);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            loadPage(page);
        }
    }

    /**
     * Non-static, so getView can reach the fragment's profitly and dateFormat.
     */
    private class DingMessageAdapter extends ArrayAdapter<DingMessage> {
        private final Context context;
        private final List<DingMessage> messages;

        public DingMessageAdapter(Context context, List<DingMessage> messages) {
            super(context, R.layout.ding_message_list_item, messages);
            this.context = context;
            this.messages = messages;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DingMessageViewHolder viewHolder;
            // The four text views are looked up only when a new row is inflated; a recycled row
            // gets its holder back from the view tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.ding_message_list_item, parent, false);
                viewHolder = new DingMessageViewHolder();
                viewHolder.titleView = convertView.findViewById(R.id.messageTitle);
                viewHolder.authorView = convertView.findViewById(R.id.messageAuthor);
                viewHolder.dateView = convertView.findViewById(R.id.messageDate);
                viewHolder.newsletterView = convertView.findViewById(R.id.messageNewsletter);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (DingMessageViewHolder)convertView.getTag();
            }

            DingMessage message = messages.get(position);
            viewHolder.titleView.setText(message.getRendered());
            viewHolder.authorView.setText(message.getUsername());
            viewHolder.dateView.setText(dateFormat.format(message.getDate()));

            // When no subscription matches the message's newsletter, the label is set to an empty
            // string so a recycled row does not keep an older name.
            Subscription subscription = profitly.findSubscription(message.getNewsletter());
            viewHolder.newsletterView.setText(subscription != null ? subscription.getName() : "");

            return convertView;
        }

        class DingMessageViewHolder {
            public TextView titleView;
            public TextView authorView;
            public TextView dateView;
            public TextView newsletterView;
        }
    }


}
