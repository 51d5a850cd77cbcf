/*
 * Completes Navigation. The constructor sets profitly from Profitly_.getInstance(), and the first
 * onFinishInflate inflates the nav layout and binds listView. Every call to populateItems is made
 * to run on the UI thread.
 */
package com.garbetra.profitly.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Navigation_ extends Navigation
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    public Navigation_(Context context) {
        super(context);
        init_();
    }

    public Navigation_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned in the constructor because Navigation.onFinishInflate reads profitly right
        // after the layout is inflated.
        profitly = Profitly_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    void populateItems() {
        // The base list building is handed to UiThreadExecutor with zero delay. This way, both the
        // direct call from onFinishInflate and the refreshData callback touch listView and its
        // adapter on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Navigation_.super.populateItems();
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = hasViews.internalFindViewById(R.id.navView);
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating and binding come before super.onFinishInflate, so listView is set by the
            // time Navigation fills it.
            RelativeLayout.inflate(getContext(), R.layout.nav, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
}
