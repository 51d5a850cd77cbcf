/*
 * Fills ContentTabBar with the children of the content_tab_bar layout the first time inflation
 * finishes, and then lets TabBar attach its click handling to them.
 */
package com.garbetra.profitly.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garbetra.profitly.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContentTabBar_ extends ContentTabBar
    implements HasViews {

  private boolean alreadyInflated_ = false;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public ContentTabBar_(Context context) {
    super(context);
    init_();
  }

  public ContentTabBar_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  private void init_() {
    // The swap and restore leave the global notifier as it was before; no listener is registered
    // in between, so this bar's notifier has nobody to call.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      // The children are inflated before super.onFinishInflate runs, so TabBar already sees every
      // tab when it attaches a click listener to each child.
      LinearLayout.inflate(getContext(), R.layout.content_tab_bar, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }
}
