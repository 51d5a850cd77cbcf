/*
 * Shows one message: the title of the subscription matching its newsletter id, the author, the
 * date, and the rendered body in a WebView. JavaScript is on there, and a ContentBridge is exposed
 * to it under the name Android. The page wraps the body, plus user comments for entry messages, in
 * a head with a local stylesheet and scripts. A subclass fills message and the views before
 * onActivityCreated runs.
 */
package com.garbetra.profitly.android.fragment;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.garbetra.profitly.android.model.DingMessage;
import com.garbetra.profitly.android.model.EntryDingMessage;
import com.garbetra.profitly.android.model.Subscription;
import com.garbetra.profitly.android.webbridge.ContentBridge;

public class DingMessageContentFragment extends ProfitlyFragment {

    DingMessage message;

    TextView authorView;
    TextView dateView;
    WebView webView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView = null;
    }

    /**
     * Pause and resume are passed on so the WebView follows the fragment's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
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

        Long id = message.getNewsletter();
        Subscription subscription = profitly.findSubscription(id);
        // The title is left unchanged when no subscription matches the id.
        if (subscription != null) setTitle(subscription.getName());

        authorView.setText(message.getUsername());
        dateView.setText(dateFormat.format(message.getDate()));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.addJavascriptInterface(new ContentBridge(profitly), "Android");

        String html = message.getFullRendered();
        // For entry messages, the comments rendered for the current user, with the comment
        // endpoint URL, are added to the body.
        if (message instanceof EntryDingMessage) {
            html += ((EntryDingMessage)message).getEntry().getUserCommentsRendered(profitly.getCurrentUser(), profitly.getFullBaseUrl() + "/comment/entry");
        }

        // Only the username is escaped, because it sits inside a double-quoted script string. The
        // body is inserted as it is. A null username reaches %s as null and is printed as the text
        // null.
        String content = String.format("<head>"+
                "<link href='css/content_style.css' type='text/css' rel='stylesheet'/>"+
                "<script src='js/jquery_2.1.0.js'></script>"+
                "<script src='js/content_script.js'></script>"+
                "<script type=\"text/javascript\">var u=\"%s\";</script>"+
                "</head>"+
                "<body>"+
                "<div>%s</div>"+
                "</body>", escapeJs(profitly.getUsername()), html);

        // The asset base URL makes the relative css/ and js/ paths load from the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", "");
    }

    // Escapes a value placed inside a double-quoted string of an inline script
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
                .replace("<", "\\u003c").replace("\n", "\\n").replace("\r", "\\r");
    }
}
