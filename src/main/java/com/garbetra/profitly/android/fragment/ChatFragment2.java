/*
 * Extends ChatFragment with view binding, argument injection and main-thread dispatch. onCreate
 * installs this fragment's own notifier while init_ registers the listener, reads backTitle and
 * sets profitly, then restores the previous notifier before returning. onCreateView falls back to
 * inflating R.layout.chat, onViewCreated triggers onViewChanged to look up webView and
 * progressBar, and onDestroyView clears them again. setTitle and setupToolbar post the parent call
 * to the UI thread.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class ChatFragment2 extends ChatFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> injectedBeans_ = new HashMap<>();

    public ChatFragment2() {
    }

    private void init_(Bundle bundle)
    {
        // Registration goes to whichever notifier is currently installed, which is why onCreate
        // swaps in onViewChangedNotifier_ before calling this.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        profitly = Profitly_.getInstance();
    }

    private void injectFragmentArguments_()
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            // A missing key leaves backTitle at its current value.
            if (bundle.containsKey("backTitle"))
            {
                backTitle = bundle.getString("backTitle");
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Before onCreateView or after onDestroyView every lookup returns null, so onViewChanged
        // would then fill the fields with null.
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
        // The parent's view is kept when it returns one; the chat layout is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if (contentView_ == null) {
            contentView_ = layoutinflater.inflate(R.layout.chat, viewgroup, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        contentView_ = null;
        webView = null;
        progressBar = null;
    }

    @Override
    protected void setTitle(String title)
    {
        // The parent call is handed to the UI thread with no delay, so it may run after this
        // method has returned.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run()
            {
            	ChatFragment2.super.setTitle(title);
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
                ChatFragment2.super.setupToolbar();
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        // Putting the old notifier back keeps later registrations from landing on this fragment's
        // notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasviews)
    {
        // Both lookups depend on R.layout.chat containing these ids; an absent id leaves the field
        // null.
        webView = hasviews.internalFindViewById(R.id.webView);
        progressBar = hasviews.internalFindViewById(R.id.progressIndicator);
    }
}
