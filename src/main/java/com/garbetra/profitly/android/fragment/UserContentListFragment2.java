/*
 * Concrete UserContentListFragment that reads the back title and the bookmarks flag from its
 * arguments, sets textColor, inflates R.layout.user_content_list and binds contentList and
 * progressBar. loadPage runs on a background executor. setProgressVisible, addContents, setTitle,
 * clearAdapter and resetPaging are handed to the UI thread, so the parent's fetch can report back
 * from the background. viewDestroyed skips progress updates that arrive after the view is torn
 * down.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.UserContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserContentListFragment2 extends UserContentListFragment
    implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private final Map< Class< ? >, Object > components = new HashMap<>();
    /**
     * true outside the span from onCreateView to onDestroyView, and read by UI tasks that may run
     * after teardown.
     */
    private volatile boolean viewDestroyed = true;

    public static UserContentListFragmentBuilder builder() {
        return new UserContentListFragmentBuilder();
    }

    /**
     * Registers with the notifier in place during onCreate, and resolves the text colour through
     * the attached activity.
     */
    private void initialize(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(UserContentListFragment2.this);
        textColor = ContextCompat.getColor(getActivity(), R.color.contentListTextNotViewed);
        readArguments();
        profitly = Profitly_.getInstance();
    }

    /**
     * The argument key showBookmarks fills the bookmarksOnly field. A missing key leaves it
     * unchanged.
     */
    private void readArguments() {
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            if(bundle.containsKey("backTitle")) {
                backTitle = bundle.getString("backTitle");
            }

            if(bundle.containsKey("showBookmarks")) {
                bookmarksOnly = bundle.getBoolean("showBookmarks");
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView == null){
            contentView = inflater.inflate(R.layout.user_content_list, container, false);
        }
        viewDestroyed = false;
        return contentView;
    }

    /**
     * Nulls the bound views after the parent's teardown, and marks the view destroyed so queued
     * progress updates are skipped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        contentList = null;
        progressBar = null;
        viewDestroyed = true;
    }

    /**
     * Like setTitle and clearAdapter below, this runs the parent's call on the UI thread with no
     * delay.
     */
    @Override
    protected void resetPaging() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserContentListFragment2.super.resetPaging();
            }
        }, 0L);
    }

    @Override
    protected void setTitle(final String title) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserContentListFragment2.super.setTitle(title);
            }
        }, 0L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds contentList and progressBar for the parent.
        injector.notifyViewChanged(this);
    }

    @Override
    protected void clearAdapter() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserContentListFragment2.super.clearAdapter();
            }
        }, 0L);
    }

    /**
     * Runs the parent's loadPage off the UI thread. Its progress and content callbacks return
     * through the UI-thread overrides below. Any Throwable goes to the default uncaught exception
     * handler.
     */
    @Override
    void loadPage(final int page) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    UserContentListFragment2.super.loadPage(page);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void setProgressVisible(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Checked at run time, because onDestroyView may null progressBar after this task
                // is posted.
                if (!viewDestroyed) {
                    UserContentListFragment2.super.setProgressVisible(visible);
                }
            }
        }, 0L);
    }

    /**
     * Puts appending the rows on the UI thread, since loadPage may call this from the background
     * task.
     */
    @Override
    void addContents(final List<UserContent> contents) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserContentListFragment2.super.addContents(contents);
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView == null? null : contentView.findViewById(id);
    }

    /**
     * Binds by id within user_content_list, and gives null when contentView is null.
     */
    @Override
    public void onViewChanged(HasViews views) {
        contentList = views.internalFindViewById(R.id.contentList);
        progressBar = views.internalFindViewById(R.id.progressIndicator);
    }

    /**
     * initialize runs between swapping in injector and super.onCreate, so the registration lands
     * on this instance's notifier before the previous one is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    /**
     * Only the showBookmarks flag can be set here, and build hands back the
     * UserContentListFragment base type.
     */
    public static class UserContentListFragmentBuilder extends FragmentBuilder<UserContentListFragmentBuilder, UserContentListFragment> {

        public UserContentListFragment build() {
            UserContentListFragment2 fragment = new UserContentListFragment2();
            fragment.setArguments(args);
            return fragment;
        }

        public UserContentListFragmentBuilder setShowBookmarks(boolean showBookmarks) {
            args.putBoolean("showBookmarks", showBookmarks);
            return this;
        }

    }
}
