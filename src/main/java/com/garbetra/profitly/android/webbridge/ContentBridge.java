/*
 * Exposes Profitly to JavaScript in a WebView: postComment passes the type, id and comment text to
 * Profitly.postComment and returns its result to the page.
 */
package com.garbetra.profitly.android.webbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.garbetra.profitly.android.Profitly;

public class ContentBridge
{
  final Profitly profitly;
  
  public ContentBridge(Context context)
  {
    // The context must be the Profitly instance; any other Context fails this cast with a
    // ClassCastException.
    this.profitly = (Profitly) context;
  }
  
  @JavascriptInterface
  public void reloadContent(String paramString) {}

  // The comment form of content_script.js: "content" or "entry", the item's id, the comment
  @JavascriptInterface
  public boolean postComment(String type, String id, String comments)
  {
    return this.profitly.postComment(type, id, comments);
  }
}
