/*
 * Completes TabBarButton. The constructor reads the normal, selected and disabled colours from
 * resources. The first onFinishInflate then adds the tab_bar_button layout as children, binds icon
 * and label, and applies the normal colours through the notifier.
 */
package com.garbetra.profitly.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.garbetra.profitly.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TabBarButton_ extends TabBarButton
    implements HasViews, OnViewChangedListener {

  private boolean alreadyInflated_ = false;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public TabBarButton_(Context context) {
    super(context);
    init_();
  }

  public TabBarButton_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  private void init_() {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Registered while this button's own notifier is current, so its notifyViewChanged reaches
    // this button's onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    normalColor_(getContext());
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    icon = hasViews.internalFindViewById(R.id.tabBarButtonImage);
    label = hasViews.internalFindViewById(R.id.tabBarButtonText);
    // applyColors is called here because only at this point are both the views and the colours
    // set.
    applyColors();
  }

  @Override
  public void onFinishInflate() {
    // The flag keeps the layout's children from being added twice if onFinishInflate runs again.
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      LinearLayout.inflate(getContext(), R.layout.tab_bar_button, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void normalColor_(Context context_) {
    normalColor = ContextCompat.getColor(context_, R.color.grey);
    selectedColor = ContextCompat.getColor(context_, R.color.profitlyLightGreen);
    disabledColor = ContextCompat.getColor(context_, R.color.disabled);
  }
}
