/*
 * Loads htmlBody, wrapped in a page with the app's stylesheet and scripts, into webView with
 * JavaScript enabled once the activity exists, and passes pause and resume on to the web view.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.webkit.WebView;

public class WebContentFragment extends ProfitlyFragment
{
	WebView webView;
	String htmlBody;

	public void onPause()
	{
		super.onPause();
		webView.onPause();
	}


	public void onResume()
	{
		super.onResume();
		webView.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setBackTitle(backTitle);
		setTitle("");
		// A null htmlBody is formatted as the text "null" inside the div.
		String htmlData = String.format("<head><link href='css/content_style.css' type='text/css' rel='stylesheet'/><script src='js/jquery_2.1.0.js'></script><script src='js/content_script.js'></script></head><body><div>%s</div></body>", htmlBody);

		webView.getSettings().setJavaScriptEnabled(true);
		// Relative css and js paths resolve against the app's assets folder.
		webView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "UTF-8", "");
	}
}
