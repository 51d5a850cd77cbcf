/*
 * Shows one content item: a header of text views, an HTML body in a WebView, and a rating bar.
 * onActivityCreated does all the work, once the view fields and the content field are set. It
 * fills the header and sets up fullscreen video handling. It then turns video placeholder divs
 * into HTML5 video tags and appends a comment form and the existing comments. Finally it wraps the
 * body with asset CSS and scripts and loads it. Rating and bookmark changes go through the shared
 * profitly object, and bookmark results are reported with a toast.
 */
package com.garbetra.profitly.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.Comment;
import com.garbetra.profitly.android.model.Content;
import com.garbetra.profitly.android.model.ContentVideo;
import com.garbetra.profitly.android.model.User;
import com.garbetra.profitly.android.view.FullscreenChromeClient;
import com.garbetra.profitly.android.view.VideoEnabledWebView;
import com.garbetra.profitly.android.webbridge.ContentBridge;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentDetailFragment extends ProfitlyFragment {
    TextView titleView;
    TextView authorView;
    TextView dateView;
    VideoEnabledWebView webView;
    View nonVideoLayout;
    ViewGroup videoLayout;
    RatingBar ratingBar;
    TextView ratingText;

    private static final DecimalFormat ratingFormat = new DecimalFormat("#.#");
    /**
     * Shared by the header date and the comment dates, so a timestamp shows as, for example, "Mar
     * 05, 3:07 PM"; Locale.US keeps month names in English whatever the device locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, h:mm a", Locale.US);

    Drawable bookmarkIcon;
    /**
     * The item being shown; it must be set before onActivityCreated, which dereferences it for the
     * title, author, body, videos, comments and rating.
     */
    Content content;

    private Window getActivityWindow() {
        return requireActivity().getWindow();
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal.
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again;
        // "</" becomes "<\/" so a value cannot close the surrounding script element early.
        // Example: a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("</", "<\\/");
    }

    // Encodes a plain-text value for use in HTML text or a quoted attribute.
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // htmlEncode turns &, <, >, quotes and apostrophes into entities, so usernames and comment
        // text render as literal text rather than markup.
        return TextUtils.htmlEncode(value);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle to the WebView so the page can pause work such as animations
        // while the fragment is not visible; webView must already be bound here.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause so the page resumes with the fragment.
        webView.onResume();
    }

    void rateContent(Content content, float rating) {
        profitly.rateContent(content, rating);
    }

    void showToast(String message) {
        Toast.makeText(profitly, message, Toast.LENGTH_LONG).show();
    }

    void setBookmarked(Content content, boolean bookmarked) {
        // setContentBookmark reports success as a boolean; the toast names the requested state,
        // not a re-read of content.
        if (profitly.setContentBookmark(content, bookmarked)) {
            showToast(bookmarked ? "Bookmark added" : "Bookmark removed");
        } else {
            showToast("Bookmark error");
        }
    }

    @Override
    public void onBookmarkClicked() {
        super.onBookmarkClicked();
        // Toggles from the current state: a bookmarked item is unbookmarked and an unbookmarked
        // one is bookmarked.
        setBookmarked(content, !content.isBookmarked());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clears the toolbar title because the item title is shown in titleView instead.
        setTitle("");
        setBackTitle(backTitle);
        setActionBarIcon(bookmarkIcon);

        titleView.setText(content.getTitle());
        authorView.setText(content.getAuthor());
        dateView.setText(dateFormat.format(content.getDate()));

        // The empty onProgressChanged override ignores page load progress.
        FullscreenChromeClient webChromeClient = new FullscreenChromeClient(nonVideoLayout, videoLayout, null, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };

        webChromeClient.setFullscreenListener(new FullscreenChromeClient.FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean isFullscreen) {
                // The callback can arrive when the fragment is no longer attached; getActivity()
                // is then null and the window is left alone.
                if (getActivity() != null) {
                    if (isFullscreen) {
                        toolbar.setVisibility(View.GONE);
                        WindowManager.LayoutParams attrs = getActivityWindow().getAttributes();
                        // Fullscreen hides the status bar and keep-screen-on stops the display
                        // sleeping during playback; both flags are cleared again when fullscreen
                        // ends.
                        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        getActivityWindow().setAttributes(attrs);
                        // Low-profile mode dims the system bars while the video fills the screen.
                        getActivityWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    } else {
                        toolbar.setVisibility(View.VISIBLE);
                        WindowManager.LayoutParams attrs = getActivityWindow().getAttributes();
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        getActivityWindow().setAttributes(attrs);
                        getActivityWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // JavaScript stays on for the bundled scripts and the bridge, while pages from file URLs
        // may not reach other origins.
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Page scripts reach ContentBridge through the global object named Android.
        webView.addJavascriptInterface(new ContentBridge(profitly), "Android");

        webView.setWebChromeClient(webChromeClient);
        StringBuilder contentBuilder = new StringBuilder(content.getContent());

        // A placeholder looks like <div id="vod-42"></div>; group 1 captures the numeric id, here
        // 42.
        Pattern videoTagPattern = Pattern.compile("<div id=\"vod-([0-9]+)\"></div>");
        // The matcher scans a snapshot of the original body, so rebuilding contentBuilder inside
        // the loop does not disturb its positions.
        Matcher m = videoTagPattern.matcher(contentBuilder.toString());
        while (m.find()) {
            String tag = m.group(0);
            Long id = Long.parseLong(m.group(1));
            for (ContentVideo video : content.getVideos()) {
                // A placeholder whose id matches no video in getVideos() stays in the HTML
                // unchanged.
                if (video.getId().equals(id)) {
                    String html = String.format("<video preload='none' poster='img/poster.png' controls><source src='%s' type='video/mp4'></video><br/>", video.getLink());
                    // String.replace swaps every occurrence of the tag, so a repeated placeholder
                    // is converted on its first match and later matches change nothing.
                    contentBuilder = new StringBuilder(contentBuilder.toString().replace(tag, html));
                    break;
                }
            }
        }

        for (ContentVideo video : content.getVideos()) {
            // Videos not marked inlined are appended after the body in list order.
            if (!video.isInlined()) {
                contentBuilder.append(String.format("<video preload='none' poster='img/poster.png' controls><source src='%s' type='video/mp4'></video><br/>", video.getLink()));
            }
        }
        User user = profitly.getCurrentUser();
        // The form is offered only to a signed-in user who is not gagged; the submit button
        // carries the content id and the full comment URL as data-content and data-url.
        if (user != null && !user.isGagged()) {
            String commentUrl = profitly.getFullBaseUrl() + "/comment/content";
            contentBuilder.append("<br/><br/><div class=\"trade-comments alpha gray-fade-box\"><hgroup><h3 class=\"large center\">Leave a comment</h3></hgroup><form action=\"/comment/blah\" method=\"POST\"><p><textarea id=\"comment_input\" name=\"comments\" class=\"atAll uniform\" rows=\"3\"></textarea><span class=\"countable-counter\" style=\"opacity: 0; display: block;\"></span></p><div class=\"clear\"></div><div class=\"social-box input-uniform\"><input type=\"submit\" value=\"POST COMMENT\" id=\"submit\" name=\"submit\" class=\"submit-button-dark\" data-content=\"");
            contentBuilder.append(content.getId());
            contentBuilder.append("\"");
            contentBuilder.append(" data-url=\"");
            contentBuilder.append(commentUrl);
            contentBuilder.append("\"/>");
            contentBuilder.append("</div></form></div>");
        }

        if (content.getComments() != null && content.getComments().size() > 0) {
            contentBuilder.append("<br/><br/><div id=\"comments\" class=\"alpha gray-fade-box\">");
            contentBuilder.append("<ul class=\"commentlist\">");

            for (int i = 0; i < content.getComments().size(); i++) {
                Comment comment = content.getComments().get(i);
                // Only the first list item gets the noTop class.
                String noTop = i == 0 ? "noTop" : "";
                contentBuilder.append("<li class=\"clearfix ");
                contentBuilder.append(noTop);
                contentBuilder.append("\"><img width=\"50\" height=\"50\" class=\"avatar\" src=\"");
                contentBuilder.append(escapeHtml(comment.getUser().getProfileImageUrl()));
                contentBuilder.append("\"/>");
                // A Reply link appears only for comments by someone else, and only when the viewer
                // is signed in and not gagged.
                if (user != null && comment.getUser().getId() != user.getId() && !user.isGagged()) {
                    contentBuilder.append("<div><a href=\"#\" class=\"comment-reply\" title=\"Reply\">Reply</a></div>");
                }
                contentBuilder.append("<div><div class=\"comment-meta\"><strong>");
                contentBuilder.append(escapeHtml(comment.getUser().getUsername()));
                contentBuilder.append("</strong>");
                contentBuilder.append("<span>");
                contentBuilder.append(dateFormat.format(comment.getDate()));
                contentBuilder.append("</span></div>");
                contentBuilder.append("<div class=\"comment-text\"><p>");
                // Avatar URLs, usernames and comment text are HTML-encoded; the date comes from
                // dateFormat and needs no encoding.
                contentBuilder.append(escapeHtml(comment.getComments()));
                contentBuilder.append("</p></div></div></li>");
            }

            contentBuilder.append("</ul></div>");
        }

        String css = "<link href='css/content_style.css' type='text/css' rel='stylesheet'/>";
        String script = "<script src='js/jquery_2.1.0.js'></script><script src='js/content_script.js'></script>" +
                "<script type=\"text/javascript\">" +
                "var u=\"" + escapeJsString(profitly.getUsername()) + "\";</script>";
        // The head carries the stylesheet, jQuery, the page script and a global u holding the
        // escaped username; the assembled body sits inside a single div.
        String data = String.format("<head>%s%s</head><body><div>%s</div></body>", css, script, contentBuilder.toString());
        // The asset base URL makes relative paths such as css/content_style.css and img/poster.png
        // resolve inside the app's assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");

        ratingBar.setRating(content.getContentRating());
        // A count of zero shows the not_yet_rated string; otherwise the text reads like "(Avg 4.5,
        // 12 ratings)".
        if (content.getRatingCount() == 0) {
            ratingText.setText(R.string.not_yet_rated);
        } else {
            ratingText.setText("(Avg " + content.getAvgContentRating() + ", " + content.getRatingCount() + " ratings)");
        }
        // The listener is attached after setRating, so filling in the stored rating sends no
        // rating; every later change calls rateContent, whether or not it came from the user.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rateContent(content, rating);
            }
        });
    }
}
