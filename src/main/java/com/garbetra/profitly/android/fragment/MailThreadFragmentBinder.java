/*
 * Subclass that binds MailThreadFragment to the mail layout, its arguments and its threads.
 * onCreate swaps in its own OnViewChangedNotifier, registers itself, reads backTitle, type and
 * mail from the arguments and sets profitly, then restores the previous notifier. onViewCreated
 * later fills the four view fields. loadLineage and sendReply run on BackgroundExecutor threads.
 * The setup, title, back title, progress and addLineage calls are posted to the UI thread, and
 * progress updates are skipped once the view is destroyed.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.View;

import com.garbetra.profitly.android.model.Mail;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class MailThreadFragmentBinder extends MailThreadFragment implements HasViews, OnViewChangedListener {


    /**
     * MailListFragment's click handler uses this to open a thread with the mail, the box type and
     * the back title.
     */
    public static MailThreadFragmentBuilder newBuilder() {
        return new MailThreadFragmentBuilder();
    }


    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> injectedObjects = new HashMap<Class<?>, Object>();

    private View fragmentView;

    /**
     * True from construction until onCreateView, and again after onDestroyView. Only
     * setProgressVisible checks it.
     */
    private volatile boolean viewDestroyed = true;


    @Override
    public void onViewChanged(HasViews finder) {
        // Each lookup goes through internalFindViewById and yields null while fragmentView is
        // null.
        lineageListView = finder.internalFindViewById(com.garbetra.profitly.android.R.id.mailLineageList);
        replyEditText = finder.internalFindViewById(com.garbetra.profitly.android.R.id.replyMessage);
        sendButton = finder.internalFindViewById(com.garbetra.profitly.android.R.id.sendButton);
        progressBar = finder.internalFindViewById(com.garbetra.profitly.android.R.id.progressIndicator);
    }

    private void initInjection(android.os.Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
        // Set before super.onCreate, so it is ready for onActivityCreated and for the background
        // tasks.
        profitly = com.garbetra.profitly.android.Profitly_.getInstance();

    }

    private void readArguments() {
        android.os.Bundle args = getArguments();
        if (args != null) {
            
            if (args.containsKey("backTitle")) {
                backTitle = args.getString("backTitle");
            }
            if (args.containsKey("type")) {
                mailBoxType = (com.garbetra.profitly.android.model.MailBoxType) args.getSerializable("type");
            }
            // mail must be supplied, because setUpList, loadLineage and sendReply all read from
            // it.
            if (args.containsKey("mail")) {
                mail = (com.garbetra.profitly.android.model.Mail) args.getSerializable("mail");
            }
            
        }

    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        if (fragmentView == null) {
            // The mail layout is inflated only when the superclass supplies no view.
            fragmentView = inflater.inflate(com.garbetra.profitly.android.R.layout.mail, container, false);
        }
        // From here on, posted UI tasks may update the progress bar again.
        viewDestroyed = false;
        return fragmentView;

    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // All injected views are nulled here, so posted tasks must go through the viewDestroyed
        // guard or null checks.
        fragmentView = null;
        lineageListView = null;
        replyEditText = null;
        sendButton = null;
        progressBar = null;
        viewDestroyed = true;
        
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int resourceId) {
        // This null-safe lookup is what onViewChanged uses.
        return (fragmentView == null) ? null : fragmentView.findViewById(resourceId);
    }

    @Override
    protected void setupBackButton() {
        // Wraps the parent method in a Runnable and hands it to UiThreadExecutor with an empty id
        // and zero delay. setTitle, setBackTitle and setupToolbar follow the same shape.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MailThreadFragmentBinder.super.setupBackButton();
            }
        }, 0L);

    }

    @Override
    protected void setTitle(final java.lang.String titleText) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MailThreadFragmentBinder.super.setTitle(titleText);
            }
        }, 0L);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the view fields once the view exists and before onActivityCreated calls setUpList.
        viewInjector.notifyViewChanged(this);

    }

    @Override
    protected void setBackTitle(final java.lang.String backTitleText) {
        // Posted to the UI thread like the other setup calls made in setUpList.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MailThreadFragmentBinder.super.setBackTitle(backTitleText);
            }
        }, 0L);

    }

    @Override
    protected void setupToolbar() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MailThreadFragmentBinder.super.setupToolbar();
            }
        }, 0L);

    }

    @Override
    void loadLineage(final int page) {
        // Runs the fetch on a background thread. A Throwable goes to the default
        // uncaught-exception handler together with that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MailThreadFragmentBinder.super.loadLineage(page);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });

    }

    @Override
    void sendReply(final java.lang.String replyMessage) {
        // The click handler returns at once. The reply, the handling of its result and any reload
        // then happen on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MailThreadFragmentBinder.super.sendReply(replyMessage);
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
                // The guard matters because a reply or fetch can finish after onDestroyView has
                // set progressBar to null.
                if (!viewDestroyed) {
                    MailThreadFragmentBinder.super.setProgressVisible(visible);
                }
            }
        }, 0L);

    }

    @Override
    void addLineage(final java.util.List<com.garbetra.profitly.android.model.Mail> lineageMails) {
        // Not guarded by viewDestroyed. The parent changes only the list and the adapter, and it
        // routes the progress change back through the guarded setProgressVisible.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MailThreadFragmentBinder.super.addLineage(lineageMails);
            }
        }, 0L);

    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so the swap covers only this
        // fragment's injection.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
    }

    public static class MailThreadFragmentBuilder extends FragmentBuilder<MailThreadFragmentBuilder, MailThreadFragment> {


        @Override
        public MailThreadFragment build() {
            // Callers that hold a MailThreadFragment reference still receive this subclass and its
            // overrides.
            MailThreadFragmentBinder fragment_ = new MailThreadFragmentBinder();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MailThreadFragmentBuilder withMailBoxType(com.garbetra.profitly.android.model.MailBoxType mailBoxType) {
            args.putSerializable("type", mailBoxType);
            return this;

        }

        public MailThreadFragmentBuilder withBackTitle(String backTitle) {
            // The keys written here, backTitle and later mail, are the ones readArguments checks
            // for.
            args.putString("backTitle", backTitle);
            return this;

        }

        public MailThreadFragmentBuilder withMail(Mail mail) {
            args.putSerializable("mail", mail);
            return this;

        }

    }
}
