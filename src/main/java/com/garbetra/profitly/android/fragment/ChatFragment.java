/*
 * Hosts a WebView with JavaScript turned on that loads the chat URL from profitly and hides the
 * progress bar once a page finishes. Its WebViewClient answers HTTP auth challenges from the chat
 * server's own host with the stored username and password. On a load error it logs the details and
 * resets the session. Touches on links are handed to an outside viewer through an ACTION_VIEW
 * intent.
 */
package com.garbetra.profitly.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows the chat page loaded from the chat URL in a WebView.
 */
public class ChatFragment extends ProfitlyFragment {

    WebView webView;

    ProgressBar progressBar;

    private final String logTag = this.getClass().getSimpleName();



    /**
     * On ACTION_DOWN this reads the hit-test extra of the touched WebView. If the extra is not
     * null and doesn't contain clear.cache.gif, it is parsed as a URI and opened with ACTION_VIEW.
     * Returning false leaves the event unconsumed, so the WebView still receives it.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            String url = ((WebView) v).getHitTestResult().getExtra();
            if (url != null && !url.contains("clear.cache.gif")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView together with the fragment, and onResume undoes this.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        setTitle("Chat");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The null check lets the page finish without a progress bar field being set.
                if (ChatFragment.this.progressBar != null) {
                    ChatFragment.this.progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                System.err.println("Chat received error. Error info: \nURL: " + request.getUrl() + "\nError code: " + error.getErrorCode() + "\nError description: " + error.getDescription());
                // The session is reset on each error this callback reports, not only on errors for
                // the main page.
                profitly.resetSession();
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Credentials go only to the host parsed from the chat URL, compared without
                // regard to case. Any other host gets the base WebViewClient handling.
                String serverHost = Uri.parse(profitly.getChatUrl()).getHost();
                if (serverHost != null && serverHost.equalsIgnoreCase(host)) {
                    handler.proceed(profitly.getUsername(), profitly.getPassword());
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }
        });
        // The client is set before loading so that callbacks for the first page reach it.
        webView.loadUrl(profitly.getChatUrl());

        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(v, event);
            }
        });
    }
}
