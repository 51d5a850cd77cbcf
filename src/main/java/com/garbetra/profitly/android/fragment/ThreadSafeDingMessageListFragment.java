/*
 * Runs the message list's fetching in the background and its screen updates on the main thread,
 * using AndroidAnnotations helpers. The builder stores arguments, onCreate reads them and obtains
 * the Profitly_ instance, onCreateView inflates the list layout, and onViewCreated binds listView
 * and progressBar through the view-changed notifier. loadPage and markMessageRead run their base
 * logic on BackgroundExecutor, while the toolbar, title, progress and append calls are posted to
 * the main thread. A fetched page therefore reaches the messages list and adapter only on the main
 * thread, and viewDetached blocks progress updates once the view is gone.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbetra.profitly.android.R;

import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ThreadSafeDingMessageListFragment extends DingMessageListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects listeners registered while it is the current notifier during onCreate, and calls
     * them once the view exists.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> components = new HashMap<Class<?>, Object> ();
    /**
     * Set in onCreateView and cleared in onDestroyView; internalFindViewById returns null while it
     * is null.
     */
    private View rootView;

    public static DingMessageListFragmentBuilder newBuilder() {
        return new DingMessageListFragmentBuilder();
    }

    private void initialize(Bundle savedInstanceState) {
        // Runs inside onCreate while helper is the current notifier, so this listener is
        // registered with helper.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.readArguments();
        profitly = com.garbetra.profitly.android.Profitly_.getInstance();
    }

    private void readArguments() {
        Bundle args = getArguments();
        // A missing bundle or key leaves the field at its current value.
        if (args == null) return;
        if (args.containsKey("backTitle")) {
            backTitle = args.getString("backTitle");
        }
        if (args.containsKey("showTrades")) {
            showTrades = args.getBoolean("showTrades");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class is used if it supplies one; otherwise the list layout is
        // inflated.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ding_message_list, container, false);
        }
        // From here on, posted progress changes are applied.
        viewDetached = false;
        return rootView;
    }

    /**
     * Starts true, so progress changes are ignored until onCreateView has produced a view.
     */
    private volatile boolean viewDetached = true;

    @Override 
    public void onDestroyView() {
        super.onDestroyView();
        // The view fields are cleared after the base teardown; of the posted tasks, only
        // showProgress checks viewDetached.
        this.rootView = null;
        this.listView = null;
        this.progressBar = null;
        viewDetached = true;
    }

    @Override()
    protected void showBackButton() {
        // Posts the base call to the main thread with no delay and an empty id; the same pattern
        // is used by setTitle, resetToolbar, showProgress and appendMessages.
        UiThreadExecutor.runTask("", new Runnable() {
                @Override()
                public void run() {
                    ThreadSafeDingMessageListFragment.super.showBackButton();
                }
            }, 0);
    }

    @Override()
    protected void setTitle(final String title) {
        UiThreadExecutor.runTask("", new Runnable() {
                @Override()
                public void run() {
                    ThreadSafeDingMessageListFragment.super.setTitle(title);
                }
            }, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helper.notifyViewChanged(this);
    }

    @Override()
    protected void resetToolbar() {
        UiThreadExecutor.runTask("", new Runnable() {
                @Override()
                public void run() {
                    ThreadSafeDingMessageListFragment.super.resetToolbar();
                }
            }, 0);
    }

    @Override()
    void loadPage(final int pageNumber) {
        // The base loadPage runs on a background thread; its showProgress and appendMessages calls
        // come back through the overrides below and are posted to the main thread, so only the
        // fetch runs off it. Any Throwable goes to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                @Override()
                public void execute() {
                    try {
                        ThreadSafeDingMessageListFragment.super.loadPage(pageNumber);
                    }catch(java.lang.Throwable e) {
                        java.lang.Thread.getDefaultUncaughtExceptionHandler().uncaughtException(java.lang.Thread.currentThread(), e);
                    }
                }
            });
    }

    @Override()
    public void markMessageRead(final Long id) {
        // The view-count call runs in the background so a tap does not wait on it; errors go to
        // the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                @Override()
                public void execute() {
                    try {
                        ThreadSafeDingMessageListFragment.super.markMessageRead(id);
                    }catch(java.lang.Throwable e) {
                        java.lang.Thread.getDefaultUncaughtExceptionHandler().uncaughtException(java.lang.Thread.currentThread(), e);
                    }
                }
            });
    }

    @Override()
    void showProgress(final boolean show) {
        UiThreadExecutor.runTask("", new Runnable() {
                @Override()
                public void run() {
                    // Skips the call once the view is gone, because progressBar was cleared in
                    // onDestroyView.
                    if (!viewDetached) {
                        ThreadSafeDingMessageListFragment.super.showProgress(show);
                    }
                }
            }, 0);
    }

    @Override()
    void appendMessages(final java.util.List<com.garbetra.profitly.android.model.DingMessage> newMessages) {
        // Posting keeps changes to messages and adapter notifications on the main thread, where
        // the ListView reads them.
        UiThreadExecutor.runTask("", new Runnable() {
                @Override()
                public void run() {
                    ThreadSafeDingMessageListFragment.super.appendMessages(newMessages);
                }
            }, 0);
    }

    @Override()
    public <T extends View> T internalFindViewById(int id) {
        return (rootView == null)?null:rootView.findViewById(id);
    }

    @Override()
    public void onViewChanged(HasViews finder) {
        // Bound when onViewCreated notifies helper, before onActivityCreated calls setupList,
        // which uses listView.
        this.listView = finder.internalFindViewById(R.id.messageList);
        this.progressBar = finder.internalFindViewById(R.id.progressIndicator);
    }

    @Override()
    public void onCreate(Bundle savedInstanceState) {
        // helper is the current notifier only around initialize and super.onCreate; the previous
        // notifier is then restored.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
        this.initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    /**
     * build returns the thread-safe subclass typed as the base fragment; setShowTrades stores the
     * flag that readArguments copies into showTrades.
     */
    public static class DingMessageListFragmentBuilder extends FragmentBuilder<DingMessageListFragmentBuilder, DingMessageListFragment> {


        public DingMessageListFragment build() {
            DingMessageListFragment fragment_ = new ThreadSafeDingMessageListFragment();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DingMessageListFragmentBuilder setShowTrades(boolean showTrades) {
            args.putBoolean("showTrades", showTrades);
            return this;
        }

    }

}
