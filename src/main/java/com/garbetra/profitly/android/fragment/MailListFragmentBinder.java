/*
 * Subclass that wires MailListFragment to its layout, its arguments and its threads. onCreate
 * installs its own OnViewChangedNotifier while it reads colours, arguments and the profitly
 * instance, then restores the previous notifier. onCreateView inflates mail_list when the
 * superclass gives no view, and onViewCreated fills listView and progressBar through
 * onViewChanged. loadPage and markAsRead run on BackgroundExecutor threads. The setup, title,
 * progress and addMails calls are posted to the UI thread through UiThreadExecutor. Progress
 * updates are skipped once viewDestroyed is set.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.View;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class MailListFragmentBinder extends MailListFragment implements HasViews, OnViewChangedListener {


    /**
     * build() returns this subclass, so the threading overrides below apply to every fragment made
     * this way.
     */
    public static MailListFragmentBuilder newBuilder() {
        return new MailListFragmentBuilder();
    }


    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> injectedObjects = new HashMap<Class<?>, Object>();

    private View fragmentView;

    /**
     * True from construction until onCreateView, and again after onDestroyView. It is volatile so
     * that tasks reading it later see the value written by the lifecycle callbacks.
     */
    private volatile boolean viewDestroyed = true;


    @Override
    public void onViewChanged(HasViews finder) {
        // internalFindViewById returns null while fragmentView is null, so these fields are only
        // filled once a view exists.
        listView = finder.internalFindViewById(com.garbetra.profitly.android.R.id.mailList);
        progressBar = finder.internalFindViewById(com.garbetra.profitly.android.R.id.progressIndicator);
    }

    private void initInjection(android.os.Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Colours are resolved against the activity in onCreate, before any row is bound.
        viewedTextColor = androidx.core.content.ContextCompat.getColor(getActivity(), com.garbetra.profitly.android.R.color.contentListTextViewed);
        unviewedTextColor = androidx.core.content.ContextCompat.getColor(getActivity(), com.garbetra.profitly.android.R.color.contentListTextNotViewed);
        readArguments();
        // Set before super.onCreate, so it is ready for onActivityCreated and for the background
        // tasks.
        profitly = com.garbetra.profitly.android.Profitly_.getInstance();

    }

    /**
     * Keys missing from the arguments leave the existing values: mailBoxType stays INBOX and
     * backTitle is unchanged.
     */
    private void readArguments() {
        android.os.Bundle args = getArguments();
        if (args != null) {
            
            if (args.containsKey("backTitle")) {
                backTitle = args.getString("backTitle");
            }
            if (args.containsKey("type")) {
                // withMailBoxType stores the value under "type" with putSerializable, so this cast
                // matches it.
                mailBoxType = (com.garbetra.profitly.android.model.MailBoxType) args.getSerializable("type");
            }
            
        }

    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // A view returned by the superclass is used as is. mail_list is inflated only when the
        // superclass returns null.
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        if (fragmentView == null) {
            fragmentView = inflater.inflate(com.garbetra.profitly.android.R.layout.mail_list, container, false);
        }
        // Cleared here so that UI tasks posted from now on may update the progress bar.
        viewDestroyed = false;
        return fragmentView;

    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Views are dropped so late UI tasks find null fields, and viewDestroyed marks the view as
        // gone.
        fragmentView = null;
        listView = null;
        progressBar = null;
        viewDestroyed = true;
        
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int resourceId) {
        // Returns null instead of searching once the view has been destroyed.
        return (fragmentView == null) ? null : fragmentView.findViewById(resourceId);
    }

    @Override
    protected void setupBackButton() {
        // Wraps the parent method in a Runnable and hands it to the main thread with an empty id
        // and zero delay. setTitle and setupToolbar follow the same shape.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MailListFragmentBinder.super.setupBackButton();
            }
        }, 0L);

    }

    @Override
    protected void setTitle(final java.lang.String titleText) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MailListFragmentBinder.super.setTitle(titleText);
            }
        }, 0L);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies this fragment's own injector, so onViewChanged fills the view fields after the
        // view exists and before onActivityCreated calls setUpList.
        viewInjector.notifyViewChanged(this);

    }

    @Override
    protected void setupToolbar() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MailListFragmentBinder.super.setupToolbar();
            }
        }, 0L);

    }

    @Override
    void loadPage(final int page) {
        // The fetch runs on a BackgroundExecutor thread. Any Throwable is passed to the default
        // uncaught-exception handler together with the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MailListFragmentBinder.super.loadPage(page);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });

    }

    @Override
    public void markAsRead(final java.lang.Long messageId) {
        // Also moved off the main thread, so the row click handler returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MailListFragmentBinder.super.markAsRead(messageId);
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
                // Skipped when the view is gone, because progressBar has then been set to null.
                if (!viewDestroyed) {
                    MailListFragmentBinder.super.setProgressVisible(visible);
                }
            }
        }, 0L);

    }

    @Override
    void addMails(final java.util.List<com.garbetra.profitly.android.model.Mail> newMails) {
        // Not guarded by viewDestroyed. The parent method touches only the list and the adapter
        // directly, and it changes progress through setProgressVisible, which is posted again and
        // guarded.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MailListFragmentBinder.super.addMails(newMails);
            }
        }, 0L);

    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // The notifier swap lasts only while initInjection registers onViewChanged and
        // super.onCreate runs. The previous notifier is then put back.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
    }

    public static class MailListFragmentBuilder extends FragmentBuilder<MailListFragmentBuilder, MailListFragment> {


        @Override
        public MailListFragment build() {
            // Callers that hold a MailListFragment reference still get this subclass and its
            // overrides.
            MailListFragmentBinder fragment_ = new MailListFragmentBinder();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MailListFragmentBuilder withMailBoxType(com.garbetra.profitly.android.model.MailBoxType mailBoxType) {
            // Stored under "type", the key that readArguments reads back.
            args.putSerializable("type", mailBoxType);
            return this;

        }

    }
}
