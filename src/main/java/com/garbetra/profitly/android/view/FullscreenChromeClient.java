/*
 * Handles a web page's full-screen video. The WebView calls onShowCustomView when a video enters
 * full screen and onHideCustomView when it leaves. The client swaps visibility between the page
 * view and the video container, and keeps the video view and its callback so the hide step can
 * remove and release them. The FullscreenListener hears each change. The webView passed to the
 * constructor is not stored.
 */
package com.garbetra.profitly.android.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a video's full-screen view in the video container in place of the non-video view, and
 * tells the FullscreenListener when that starts and ends. It serves the given web view's videos.
 */
public class FullscreenChromeClient extends WebChromeClient {

	public interface FullscreenListener {
		void onFullscreenChanged(boolean fullscreen);
	}

	private final View nonVideoView;
	private final ViewGroup videoContainer;
	private final View loadingView;

	private View customView;
	private CustomViewCallback customViewCallback;
	private FullscreenListener fullscreenListener;

	/**
	 * nonVideoView and videoContainer must be non-null. Only loadingView may be null.
	 */
	public FullscreenChromeClient(View nonVideoView, ViewGroup videoContainer, View loadingView, VideoEnabledWebView webView) {
		this.nonVideoView = nonVideoView;
		this.videoContainer = videoContainer;
		this.loadingView = loadingView;
	}

	public void setFullscreenListener(FullscreenListener fullscreenListener) {
		this.fullscreenListener = fullscreenListener;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		customView = view;
		customViewCallback = callback;
		nonVideoView.setVisibility(View.INVISIBLE);
		// MATCH_PARENT in both directions makes the video fill the container.
		videoContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoContainer.setVisibility(View.VISIBLE);
		if (fullscreenListener != null) fullscreenListener.onFullscreenChanged(true);
	}

	@Override
	public void onHideCustomView() {
		// A hide call without a shown view, or a second call, returns early and does not notify
		// the listener.
		if (customView == null) return;
		videoContainer.setVisibility(View.INVISIBLE);
		videoContainer.removeView(customView);
		nonVideoView.setVisibility(View.VISIBLE);
		// Tells the WebView that the full-screen view is gone, before the references are dropped.
		if (customViewCallback != null) customViewCallback.onCustomViewHidden();
		customView = null;
		customViewCallback = null;
		if (fullscreenListener != null) fullscreenListener.onFullscreenChanged(false);
	}

	@Override
	public View getVideoLoadingProgressView() {
		// With no loadingView, WebChromeClient's own default is used.
		return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
	}
}
