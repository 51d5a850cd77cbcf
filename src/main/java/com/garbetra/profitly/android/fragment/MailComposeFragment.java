/*
 * Extends MailFragment with view binding, argument injection and thread dispatch. onCreate
 * installs this fragment's notifier while init_ registers it, reads backTitle and sets profitly,
 * then restores the previous notifier. onCreateView falls back to inflating R.layout.mail_compose,
 * and onViewCreated triggers onViewChanged, which binds the three input fields, the send button
 * and the three error views that onDestroyView clears again. Sending runs in a background task,
 * while toolbar setup, titles and the sent handler are posted to the UI thread, so a click leads
 * to a network call off the UI thread and a result handled back on it.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class MailComposeFragment extends MailFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> injectedBeans_ = new HashMap<>();

    public MailComposeFragment() {
    }

    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Only backTitle is read from the arguments; a missing key leaves it unchanged.
        injectFragmentArguments_();
        profitly = Profitly_.getInstance();
    }

    private void injectFragmentArguments_()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            if (bundle.containsKey("backTitle"))
            {
                backTitle = bundle.getString("backTitle");
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Lookups return null before onCreateView and after onDestroyView, when contentView_ is
        // unset.
        if (contentView_ == null)
        {
            return null;
        } else
        {
            return contentView_.findViewById(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if (contentView_ == null) {
            // The parent's view takes precedence; this layout is inflated only when the parent
            // returns null.
            contentView_ = layoutinflater.inflate(R.layout.mail_compose, viewgroup, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        contentView_ = null;
        recipientsField = null;
        subjectField = null;
        bodyField = null;
        sendButton = null;
        recipientsError = null;
        subjectError = null;
        bodyError = null;
    }

    @Override
    protected void setupBackButton()
    {
        // The parent's back button setup runs on the UI thread after a zero-delay hand-off, so it
        // may finish after this method returns.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
            	MailComposeFragment.super.setupBackButton();
            }
        }, 0L);
    }

    @Override
    protected void setTitle(String title)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
            	MailComposeFragment.super.setTitle(title);
            }
        }, 0L);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    protected void setupToolbar()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
                MailComposeFragment.super.setupToolbar();
            }
        }, 0L);
    }

    @Override
    void sendMessage(String recipients, String subject, String body)
    {
        // Sending runs off the UI thread
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute()
            {
                try
                {
                	// The parent's body calls profitly.sendMail and then its result handling, all
                	// on this background thread.
                	MailComposeFragment.super.sendMessage(recipients, subject, body);
                }
                catch (Throwable throwable)
                {
                    // Any failure is handed to the default uncaught handler instead of vanishing
                    // with the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void onMessageSent()
    {
        // The parent sendMessage calls onMessageSent from the background thread, so this override
        // moves the keyboard and fragment change onto the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
            	MailComposeFragment.super.onMessageSent();
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run while onViewChangedNotifier_ is installed so the registration reaches
        // this fragment's notifier.
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasviews)
    {
        // Each field depends on its id being in R.layout.mail_compose; the click handler reads
        // them without null checks.
        recipientsField = hasviews.internalFindViewById(R.id.mailRecipients);
        subjectField = hasviews.internalFindViewById(R.id.mailSubject);
        bodyField = hasviews.internalFindViewById(R.id.mailBody);
        sendButton = hasviews.internalFindViewById(R.id.sendButton);
        recipientsError = hasviews.internalFindViewById(R.id.recipientsError);
        subjectError = hasviews.internalFindViewById(R.id.subjectError);
        bodyError = hasviews.internalFindViewById(R.id.bodyError);
    }
}
