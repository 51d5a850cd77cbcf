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

  // The comment form of content_script.js: "content" or "entry", the item's id, the comment
  @JavascriptInterface
  public boolean postComment(String paramType, String paramId, String paramComments)
  {
    return this.activity.postComment(paramType, paramId, paramComments);
  }
}
