/*
 * Completes NavigationBar. On the first onFinishInflate it adds the nav_bar layout as children and
 * binds the six view fields through the notifier. It also routes clicks on the nav, back and
 * context buttons to NavigationBar's handlers, which pass them to its listeners.
 */
package com.garbetra.profitly.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garbetra.profitly.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationBar_ extends NavigationBar
    implements HasViews, OnViewChangedListener {

  private boolean alreadyInflated_ = false;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public NavigationBar_(Context context) {
    super(context);
    init_();
  }

  public NavigationBar_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  private void init_() {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Registered while this bar's own notifier is current, so notifyViewChanged in onFinishInflate
    // reaches onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    navButton = hasViews.internalFindViewById(R.id.navButton);
    titleView = hasViews.internalFindViewById(R.id.navTitle);
    backButton = hasViews.internalFindViewById(R.id.backButton);
    leftContainer = hasViews.internalFindViewById(R.id.leftButton);
    contextButton = hasViews.internalFindViewById(R.id.contextButton);
    // leftContainer and titleLayout get no click listener; titleLayout is the view whose gravity
    // alignTitle changes.
    titleLayout = hasViews.internalFindViewById(R.id.layout_with_title);
    {
      View view = navButton;
      // Each button is checked for null, so a layout without one of these ids leaves that button
      // without a handler instead of failing.
      if (view != null) {
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            handleNavClick();
          }
        });
      }
    }
    {
      View view = backButton;
      if (view != null) {
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            // handleBack pops the fragment back stack immediately before telling listeners, which
            // requires the context to be an AppCompatActivity.
            handleBack();
          }
        });
      }
    }
    {
      View view = contextButton;
      if (view != null) {
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            handleContextClick();
          }
        });
      }
    }
  }

  @Override
  public void onFinishInflate() {
    // The flag limits inflation and binding to the first call, and super runs afterwards, when the
    // fields are already set.
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      RelativeLayout.inflate(getContext(), R.layout.nav_bar, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }
}
