/*
 * Concrete ContentListFragment that reads the subscription, the bookmarks flag and the back title
 * from its arguments, loads the row colours, inflates R.layout.content_list and binds the list,
 * progress bar and tab bar. Fetching (loadPage) and marking read (openContent) run on a background
 * executor. Every step that touches views (showLoading, showContent, setTitle, clearAdapter,
 * resetPaging) is sent back to the UI thread. viewDestroyed skips progress updates once the view
 * is gone, because a background load can finish after onDestroyView.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.Content;
import com.garbetra.profitly.android.model.Subscription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubscriptionContentFragment extends ContentListFragment implements HasViews,
    OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private final Map< Class< ? >, Object > components = new HashMap<>();
    /**
     * true until onCreateView and again after onDestroyView. It is volatile because it is written
     * and read by different tasks.
     */
    private volatile boolean viewDestroyed = true;

    public static SubscriptionContentFragmentBuilder builder() {
        return new SubscriptionContentFragmentBuilder();
    }

    /**
     * The colours are resolved through getActivity, so this runs in onCreate, while the fragment
     * is attached.
     */
    private void initialize(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(SubscriptionContentFragment.this);
        viewedColor = ContextCompat.getColor(getActivity(), R.color.contentListTextViewed);
        notViewedColor = ContextCompat.getColor(getActivity(), R.color.contentListTextNotViewed);
        readArguments();
        profitly = Profitly_.getInstance();
    }

    /**
     * Missing keys leave subscription null and showBookmarks false, and ContentListFragment then
     * shows the general feed.
     */
    private void readArguments() {
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            if(bundle.containsKey("backTitle")) {
                backTitle = bundle.getString("backTitle");
            }

            if(bundle.containsKey("selectedSubscription")) {
                subscription = (Subscription)bundle.getSerializable("selectedSubscription");
            }

            if(bundle.containsKey("showBookmarks")) {
                showBookmarks = bundle.getBoolean("showBookmarks");
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView == null){
            contentView = inflater.inflate(R.layout.content_list, container, false);
        }
        viewDestroyed = false;
        return contentView;
    }

    /**
     * Clears the view fields after the parent's teardown and marks the view destroyed for tasks
     * still queued.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        listView = null;
        progressBar = null;
        tabBar = null;
        viewDestroyed = true;
    }

    /**
     * Like setTitle and clearAdapter below, this hands the parent's call to the UI thread with no
     * delay.
     */
    @Override
    protected void resetPaging() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SubscriptionContentFragment.super.resetPaging();
            }
        }, 0L);
    }

    @Override
    protected void setTitle(final String title) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SubscriptionContentFragment.super.setTitle(title);
            }
        }, 0L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, because onCreate registered this fragment with injector.
        injector.notifyViewChanged(this);
    }

    @Override
    protected void clearAdapter() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SubscriptionContentFragment.super.clearAdapter();
            }
        }, 0L);
    }

    /**
     * Runs the parent's loadPage on a background thread, so the profitly fetch stays off the UI
     * thread. Its showLoading and showContent calls come back to the UI thread through the
     * overrides below. Any Throwable is passed to the default uncaught exception handler.
     */
    @Override
    void loadPage(final int page) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SubscriptionContentFragment.super.loadPage(page);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView == null? null : contentView.findViewById(id);
    }

    /**
     * Marks the item read on a background thread, and errors go to the default uncaught exception
     * handler.
     */
    @Override
    public void openContent(final Content content) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SubscriptionContentFragment.super.openContent(content);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showLoading(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it is posted, since onDestroyView may null
                // progressBar in between.
                if (!viewDestroyed) {
                    SubscriptionContentFragment.super.showLoading(visible);
                }
            }
        }, 0L);
    }

    /**
     * Moves delivery to the UI thread. The parent then posts the rows to contentLiveData and hides
     * the progress bar.
     */
    @Override
    void showContent(final List<Content> contents) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SubscriptionContentFragment.super.showContent(contents);
            }
        }, 0L);
    }

    /**
     * Binds the views ContentListFragment uses by their ids in content_list.
     */
    @Override
    public void onViewChanged(HasViews views) {
        listView = views.internalFindViewById(R.id.contentList);
        progressBar = views.internalFindViewById(R.id.progressIndicator);
        tabBar = views.internalFindViewById(R.id.tabBar);
    }

    /**
     * Same order as in the other fragments: initialize registers into this instance's injector
     * before super.onCreate, and the previous notifier is restored afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    /**
     * Stores the subscription under selectedSubscription and the flag under showBookmarks,
     * matching readArguments.
     */
    public static class SubscriptionContentFragmentBuilder extends FragmentBuilder<SubscriptionContentFragmentBuilder, ContentListFragment> {

        public ContentListFragment build() {
            SubscriptionContentFragment fragment = new SubscriptionContentFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public SubscriptionContentFragmentBuilder setSubscription(Subscription subscription) {
            args.putSerializable("selectedSubscription", subscription);
            return this;
        }

        public SubscriptionContentFragmentBuilder setShowBookmarks(boolean showBookmarks) {
            args.putBoolean("showBookmarks", showBookmarks);
            return this;
        }

    }
}
