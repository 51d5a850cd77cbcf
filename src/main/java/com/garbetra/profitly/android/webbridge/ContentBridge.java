package com.garbetra.profitly.android.webbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.garbetra.profitly.android.Profitly;

public class ContentBridge
{
  final Profitly activity;
  
  public ContentBridge(Context paramContext)
  {
    this.activity = ((Profitly)paramContext);
  }
  
  @JavascriptInterface
  public void reloadContent(String paramString) {}
}
