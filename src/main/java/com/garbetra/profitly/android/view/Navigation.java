/*
 * Side navigation panel that builds a flat list of section headers and selectable entries from the
 * current subscriptions, and shows it in listView through NavigationAdapter. A tap on a row that
 * is not a header goes out to each registered NavigationListener. Neither listView nor profitly is
 * set in this class. profitly must be set before onFinishInflate, which reads it, and listView
 * before populateItems, which gives it the adapter.
 */
package com.garbetra.profitly.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbetra.profitly.android.Profitly;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.Subscription;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Navigation extends RelativeLayout {

    /**
     * A set, so adding the same listener twice notifies it once; HashSet gives no order of
     * notification.
     */
    private final Set<NavigationListener> listeners = new HashSet<>();

    ListView listView;

    Profitly profitly;

    public Navigation(Context context) {
        super(context);
    }

    /**
     * The context is cast without a check, so with this constructor it must implement
     * NavigationListener or a ClassCastException is thrown.
     */
    public Navigation(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Register the Activity as the listener.
        this.addListener(((NavigationListener) context));
    }

    private void notifyItemSelected(NavigationItem item) {
        for (NavigationListener listener : listeners) {
            listener.onItemSelected(item);
        }
    }

    public void addListener(NavigationListener listener) {
        listeners.add(listener);
    }

    public interface NavigationListener {
        void onItemSelected(NavigationItem item);
    }

    /**
     * equals is not overridden, so entries compare by identity and the shared constants can be
     * matched with ==. Subscription rows are new objects on each populateItems call and carry
     * their Subscription, which stays null for the constants.
     */
    public static class NavigationItem {
        public static final NavigationItem DASHBOARD_FEED = new NavigationItem("Dashboard Feed");
        public static final NavigationItem GURU_TRADES = new NavigationItem("Guru Trades");
        public static final NavigationItem GURU_COMMENTARY = new NavigationItem("Guru Commentary");
        public static final NavigationItem GURU_BOOKMARKS = new NavigationItem("Guru Bookmarks");
        public static final NavigationItem USER_CONTENT = new NavigationItem("User Content");
        public static final NavigationItem USER_BOOKMARKS = new NavigationItem("User Bookmarks");
        public static final NavigationItem CHAT = new NavigationItem("Chat");

        public static final NavigationItem DVDS = new NavigationItem("DVDs");

        public static final NavigationItem INBOX = new NavigationItem("Inbox");
        public static final NavigationItem OUTBOX = new NavigationItem("Outbox");
        public static final NavigationItem NEW_MESSAGE = new NavigationItem("New Message");

        public static final NavigationItem SIGN_OUT = new NavigationItem("Sign out");

        // Trade/Ranking
        public static final NavigationItem ALL_TRADES = new NavigationItem("All Trades");
        public static final NavigationItem OPEN_TRADES = new NavigationItem("Open Trades");
        public static final NavigationItem DOLLAR_GAINS = new NavigationItem("$ Gains");
        public static final NavigationItem PERCENT_GAINS = new NavigationItem("% Gains");
        public static final NavigationItem VERIFIED = new NavigationItem("Verified");

        private final String title;
        private Subscription subscription;

        NavigationItem(String title) {
            this.title = title;
        }

        NavigationItem(String title, Subscription subscription) {
            this.title = title;
            this.subscription = subscription;
        }

        public Subscription getSubscription() {
            return subscription;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Marker subclass: populateItems and the adapter tell headers from entries only by instanceof
     * SectionHeader.
     */
    private static class SectionHeader extends NavigationItem {
        private static final SectionHeader SUBSCRIPTIONS = new SectionHeader("SUBSCRIPTIONS");
        private static final SectionHeader FEEDS = new SectionHeader("FEEDS");
        private static final SectionHeader TRADES = new SectionHeader("TRADES");
        private static final SectionHeader MESSAGE_CENTER = new SectionHeader("MESSAGE CENTER");
        private static final SectionHeader USER = new SectionHeader("USER");

        private SectionHeader(String title) {
            super(title);
        }
    }

    /**
     * Rebuilds the whole list on each call. For example, with no subscriptions there are 16 rows:
     * 4 feeds, 6 trades, 4 message centre and 2 user. With two subscriptions there are 24, adding
     * 3 subscription rows and the 4 guru feeds plus Chat.
     */
    void populateItems() {
        final List<Subscription> subscriptions = profitly.getSubscriptions();
        final List<NavigationItem> items = new ArrayList<>();
        // A null subscription list is treated the same as an empty one.
        boolean hasSubscriptions = subscriptions != null && !subscriptions.isEmpty();

        // Guru Subscriptions section.
        if (hasSubscriptions) {
            items.add(SectionHeader.SUBSCRIPTIONS);
            for (Subscription subscription : subscriptions) {
                items.add(new NavigationItem(subscription.getName(), subscription));
            }
        }

        // Add the "Feeds" section
        items.add(SectionHeader.FEEDS);
        if (hasSubscriptions) {
            items.add(NavigationItem.DASHBOARD_FEED);
            items.add(NavigationItem.GURU_TRADES);
            items.add(NavigationItem.GURU_COMMENTARY);
            items.add(NavigationItem.GURU_BOOKMARKS);
        }
        items.add(NavigationItem.USER_CONTENT);
        items.add(NavigationItem.USER_BOOKMARKS);
        if (hasSubscriptions) {
            items.add(NavigationItem.CHAT);
        }
        items.add(NavigationItem.DVDS);

        // Add the "Trade/Ranking" section
        items.add(SectionHeader.TRADES);
        items.add(NavigationItem.ALL_TRADES);
        items.add(NavigationItem.OPEN_TRADES);
        items.add(NavigationItem.DOLLAR_GAINS);
        items.add(NavigationItem.PERCENT_GAINS);
        items.add(NavigationItem.VERIFIED);

        // Add the "Message Center" section
        items.add(SectionHeader.MESSAGE_CENTER);
        items.add(NavigationItem.INBOX);
        items.add(NavigationItem.NEW_MESSAGE);
        items.add(NavigationItem.OUTBOX);

        // Add the "User" section
        items.add(SectionHeader.USER);
        items.add(NavigationItem.SIGN_OUT);

        // The adapter and the click listener share the same items list, so a click position maps
        // directly to the entry drawn on that row.
        final NavigationAdapter adapter = new NavigationAdapter(getContext(), items);
        listView.setAdapter(adapter);

        // Section headers are not selectable.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Position 0 is always a header, SUBSCRIPTIONS or FEEDS, so a tap there notifies
                // no one.
                NavigationItem selectedItem = items.get(position);
                if (!(selectedItem instanceof SectionHeader)) {
                    Navigation.this.notifyItemSelected(selectedItem);
                }
            }
        });
    }

    /**
     * this::populateItems is dispatched virtually, so if a subclass overrides populateItems, that
     * override is what refreshData calls back.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Populate now if the data is loaded, otherwise once it has been refreshed.
        if(profitly.isLoaded()){
            populateItems();
        } else {
            profitly.refreshData(this::populateItems);
        }
    }

    private static class NavigationAdapter extends ArrayAdapter<NavigationItem> {

        private final Context context;
        private final List<NavigationItem> items;

        public NavigationAdapter(Context context, List<NavigationItem> items) {
            super(context, R.layout.nav_section_header, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            NavigationItem item = items.get(position);

            View itemView = null;
            TextView nameView = null;

            if (item instanceof SectionHeader) {
                itemView = inflater.inflate(R.layout.nav_section_header, parent, false);
                nameView = itemView.findViewById(R.id.menuHeader);
            } else {
                itemView = inflater.inflate(R.layout.nav_item, parent, false);
                nameView = itemView.findViewById(R.id.menuItem);
            }

            nameView.setText(item.title);
            return itemView;
        }
    }
}
