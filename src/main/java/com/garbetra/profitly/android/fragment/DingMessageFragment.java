/*
 * Concrete DingMessageContentFragment that takes its message and back title from the fragment
 * arguments, inflates R.layout.ding_message and binds the author, date and WebView views by id. In
 * onCreate it swaps in its own OnViewChangedNotifier, registers itself, reads the arguments and
 * sets profitly, then puts the previous notifier back. onViewCreated then fires onViewChanged to
 * find the views, which the parent's onActivityCreated uses. Title setters run on the UI thread,
 * and the builder stores values under the keys readArguments reads.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.DingMessage;

import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DingMessageFragment extends DingMessageContentFragment
		implements HasViews, OnViewChangedListener {

    /**
     * Set in onCreateView and cleared in onDestroyView. internalFindViewById searches it.
     */
    private View contentView;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private final Map< Class< ? >, Object > components = new HashMap<>();

    public static DingMessageFragmentBuilder builder() {
        return new DingMessageFragmentBuilder();
    }

    /**
     * Runs before super.onCreate, so the message, back title and profitly are set before any
     * parent lifecycle code reads them.
     */
    private void initialize(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(DingMessageFragment.this);
        readArguments();
        profitly = Profitly_.getInstance();
    }

    /**
     * A missing key leaves its field unchanged. The message is rebuilt from the Serializable that
     * setMessage stored.
     */
    private void readArguments() {
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            if(bundle.containsKey("backTitle")) {
                backTitle = bundle.getString("backTitle");
            }

            if(bundle.containsKey("message")) {
                message = (DingMessage)bundle.getSerializable("message");
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a view from the parent if it returns one. Otherwise the layout is inflated without
        // attaching, because the container attaches it.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView == null){
            contentView = inflater.inflate(R.layout.ding_message, container, false);
        }
        return contentView;
    }

    /**
     * Drops the view references so destroyed views are not held. onDestroy in the parent clears
     * webView again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        authorView = null;
        dateView = null;
        webView = null;
    }

    /**
     * Hands the parent's setTitle to UiThreadExecutor with no delay, so it can be called from any
     * thread.
     */
    @Override
    protected void setTitle(final String title) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DingMessageFragment.super.setTitle(title);
            }
        }, 0L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This reaches onViewChanged because onCreate registered this fragment with injector.
        injector.notifyViewChanged(this);
    }

    @Override
    protected void setBackTitle(final String backTitle) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DingMessageFragment.super.setBackTitle(backTitle);
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, so a lookup at those times finds
        // no view.
        return contentView == null? null : contentView.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews views) {
        authorView = views.internalFindViewById(R.id.messageAuthor);
        dateView = views.internalFindViewById(R.id.messageDate);
        webView = views.internalFindViewById(R.id.webView);
    }

    /**
     * The order matters: swap in injector, let initialize register into it, run super.onCreate,
     * then restore the previous notifier. The registration then lands on this instance's injector.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    /**
     * Fills the arguments bundle with the keys readArguments expects, and build hands back the
     * base fragment type.
     */
    public static class DingMessageFragmentBuilder extends FragmentBuilder<DingMessageFragmentBuilder, DingMessageContentFragment> {

        public DingMessageFragmentBuilder setBackTitle(String backTitle) {
            args.putString("backTitle", backTitle);
            return this;
        }

        public DingMessageContentFragment build() {
            DingMessageFragment fragment = new DingMessageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public DingMessageFragmentBuilder setMessage(DingMessage message) {
            args.putSerializable("message", message);
            return this;
        }

    }
}
