/*
 * Adds nothing to TabBar; both constructors just hand their arguments to it.
 */
package com.garbetra.profitly.android.view;

import android.content.Context;
import android.util.AttributeSet;

public class ContentTabBar extends TabBar {


  public ContentTabBar(Context context) {
    super(context);
  }

  public ContentTabBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
