/*
 * WebView subclass with the standard constructors for use from code and from XML inflation with
 * attributes. It adds no behaviour of its own.
 */
package com.garbetra.profitly.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the content screens, whose videos go full screen through FullscreenChromeClient.
 */
public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
