/*
 * Builds a concrete ArticleFragment for a UserContent item. It reads backTitle and the item from
 * its arguments and inflates R.layout.user_content. It binds the title, author, date, WebView and
 * video views once the view is created, and clears them when the view is destroyed. Title, back
 * title, icon and toast calls run on the UI thread. setBookmarked runs on a background thread
 * whose failures go to the default uncaught-exception handler. Create it through builder(), which
 * writes the keys read back in injectFragmentArguments.
 */
package com.garbetra.profitly.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.UserContent;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class UserContentFragment extends ArticleFragment implements HasViews, OnViewChangedListener {
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> injectedBeans = new HashMap<>();

    public static UserContentFragment.Builder builder() {
        return new UserContentFragment.Builder();
    }

    private void init(Bundle savedInstanceState) {
        // Registers with the notifier that onCreate has made current, which is this fragment's
        // own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bookmarkIcon = ContextCompat.getDrawable(getActivity(), R.drawable.bookmark);
        injectFragmentArguments();
        // Runs last in init, after the arguments have been read.
        profitly = Profitly_.getInstance();
    }

    private void injectFragmentArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("backTitle")) {
                backTitle = args.getString("backTitle");
            }
            if (args.containsKey("content")) {
                // The stored object must be a UserContent, or this cast throws.
                content = (UserContent) args.getSerializable("content");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // Falls back to R.layout.user_content when the parent returns no view.
            contentView = inflater.inflate(R.layout.user_content, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        titleView = null;
        authorView = null;
        dateView = null;
        webView = null;
        nonVideoLayout = null;
        // Clears all bound views, videoContainer included, so the old hierarchy is released;
        // internalFindViewById returns null until the next onCreateView.
        videoContainer = null;
    }

    @Override
    protected void setTitle(final String title) {
        // Runs the parent's setter on the UI thread with no delay; setBackTitle and
        // setActionBarIcon follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserContentFragment.super.setTitle(title);
            }
        }, 0L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    protected void setBackTitle(final String backTitle) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserContentFragment.super.setBackTitle(backTitle);
            }
        }, 0L);
    }

    @Override
    protected void setActionBarIcon(final Drawable icon) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserContentFragment.super.setActionBarIcon(icon);
            }
        }, 0L);
    }

    @Override
    void showToast(final String message) {
        // Runs the parent's toast on the UI thread, so it can be called from background work such
        // as setBookmarked.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserContentFragment.super.showToast(message);
            }
        }, 0L);
    }

    @Override
    void setBookmarked(final UserContent content, final boolean bookmarked) {
        // Runs the parent's bookmark call on a background thread and passes any Throwable to the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UserContentFragment.super.setBookmarked(content, bookmarked);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = hasViews.internalFindViewById(R.id.contentTitle);
        authorView = hasViews.internalFindViewById(R.id.contentAuthor);
        dateView = hasViews.internalFindViewById(R.id.contentDate);
        webView = hasViews.internalFindViewById(R.id.webView);
        nonVideoLayout = hasViews.internalFindViewById(R.id.nonVideoLayout);
        // The view with id videoLayout is bound to the videoContainer field.
        videoContainer = hasViews.internalFindViewById(R.id.videoLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init and the parent's onCreate run, then
        // the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static class Builder extends FragmentBuilder<UserContentFragment.Builder, ArticleFragment> {
        public UserContentFragment.Builder backTitle(String backTitle) {
            args.putString("backTitle", backTitle);
            return this;
        }

        /**
         * Declared as ArticleFragment, but always returns a UserContentFragment with the collected
         * arguments.
         */
        public ArticleFragment build() {
            UserContentFragment fragment = new UserContentFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public UserContentFragment.Builder content(UserContent content) {
            // Stored under the "content" key that injectFragmentArguments reads back.
            args.putSerializable("content", content);
            return this;
        }
    }
}
