/*
 * Completes NavigationBackButton. The constructor loads its two colours, and the first
 * onFinishInflate adds the navigation_back_button layout as children. Through the notifier, that
 * step then binds icon and titleView and applies the resting colours.
 */
package com.garbetra.profitly.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.garbetra.profitly.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationBackButton_ extends NavigationBackButton
    implements HasViews, OnViewChangedListener {

  private boolean alreadyInflated_ = false;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public NavigationBackButton_(Context context) {
    super(context);
    init_();
  }

  public NavigationBackButton_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  private void init_() {
    // registerOnViewChangedListener adds to whichever notifier is current, so it runs between
    // swapping this view's notifier in and restoring the previous one. The later notifyViewChanged
    // then reaches this view's onViewChanged.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The colours are read now, before inflation, so applyColors in onViewChanged already has
    // them.
    normalColor_(getContext());
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    icon = hasViews.internalFindViewById(R.id.bb);
    titleView = hasViews.internalFindViewById(R.id.backTitle);
    applyColors();
  }

  @Override
  public void onFinishInflate() {
    // The flag keeps a repeated onFinishInflate from adding the layout's children a second time.
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      RelativeLayout.inflate(getContext(), R.layout.navigation_back_button, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void normalColor_(Context context_) {
    normalColor = ContextCompat.getColor(context_, R.color.profitlyLightGreen);
    pressedColor = ContextCompat.getColor(context_, R.color.pressedProfitlyLightGreen);
  }
}
