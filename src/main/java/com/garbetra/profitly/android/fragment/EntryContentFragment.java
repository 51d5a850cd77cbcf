/*
 * Shows one entry: the author and date go into text views, and the rendered entry body is loaded
 * into a WebView with JavaScript enabled and a ContentBridge exposed to page scripts as "Android".
 * The fields entry, webView, authorView and dateView are filled by a subclass before
 * onActivityCreated. Links starting with http or https are handed to another app instead of
 * loading in place.
 */
package com.garbetra.profitly.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garbetra.profitly.android.model.Entry;
import com.garbetra.profitly.android.webbridge.ContentBridge;

public class EntryContentFragment extends ProfitlyFragment {
	
	Entry entry;

	WebView webView;

	TextView authorView, dateView;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		webView = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView's work along with the fragment; onResume resumes it.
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

		setBackTitle(backTitle);
		setTitle("");

		authorView.setText(entry.getUsername());
		dateView.setText(dateFormat.format(entry.getDateAdded()));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.addJavascriptInterface(new ContentBridge(profitly), "Android");

		String commentUrl = profitly.getFullBaseUrl() + "/comment/entry";
		// The first %s becomes the current username in the script variable u, and the second
		// becomes the entry rendered for the current user with the comment URL.
		String markup = String.format(
				"<head><link href='css/content_style.css' type='text/css' rel='stylesheet'/><script src='js/jquery_2.1.0.js'></script><script src='js/content_script.js'></script><script type=\"text/javascript\">var u=\"%s\";</script></head><body><div>%s</div></body>",
				profitly.getUsername(), entry.getFullRendered(profitly.getCurrentUser(), commentUrl));
		// The asset base URL lets the relative css/ and js/ paths resolve to files in the app's
		// assets.
		webView.loadDataWithBaseURL("file:///android_asset/", markup, "text/html", "UTF-8", "");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					view.getContext().startActivity(intent);
					return true;
				} else {
					// Returning false lets the WebView load every other kind of URL itself.
					return false;
				}
			}
		});
		
	}
}
