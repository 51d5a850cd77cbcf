/*
 * Shows one UserContent item as an article: the title, author and date views are filled from it,
 * and its HTML body is rebuilt with video tags and loaded into a VideoEnabledWebView with
 * JavaScript enabled. The content, views and bookmarkIcon must be set before onActivityCreated,
 * which reads them without null checks. A FullscreenChromeClient is given the normal and video
 * layouts, and its listener hides the toolbar and changes window flags while a video is
 * fullscreen. The bookmark action flips the item's bookmarked state through profitly and reports
 * the outcome by toast.
 */
package com.garbetra.profitly.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbetra.profitly.android.model.UserContent;
import com.garbetra.profitly.android.model.UserContentVideo;
import com.garbetra.profitly.android.view.VideoEnabledWebView;
import com.garbetra.profitly.android.view.FullscreenChromeClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleFragment extends ProfitlyFragment
{
	UserContent content;
	TextView titleView;
	TextView authorView;
	TextView dateView;
	VideoEnabledWebView webView;
	View nonVideoLayout;
	ViewGroup videoContainer;

	Drawable bookmarkIcon;

	/**
	 * requireActivity throws when the fragment is not attached, which is why the fullscreen
	 * listener checks getActivity before calling this.
	 */
	private Window getActivityWindow()
	{
		return requireActivity().getWindow();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops the reference so the fragment no longer holds the destroyed web view.
		webView = null;
	}

	public void onPause()
	{
		super.onPause();
		// Forwards the lifecycle so the page's processing pauses together with the fragment.
		webView.onPause();
	}


	public void onResume()
	{
		super.onResume();
		webView.onResume();
	}

	void showToast(String msg)
	{
		Toast.makeText(profitly, msg, Toast.LENGTH_LONG).show();
	}

	void setBookmarked(UserContent content, boolean addBookmark)
	{
		// The toast wording follows the requested state, not a re-read of the item, and any false
		// return gives the same error text.
		if (profitly.setUserContentBookmark(content, addBookmark))
		{
			showToast(addBookmark ? "Bookmark added" : "Bookmark removed");
		}
		else
		{
			showToast("Bookmark error");
		}
	}

	@Override
	public void onBookmarkClicked()
	{
		super.onBookmarkClicked();
		// Requests the opposite of the current state, e.g. a bookmarked article is sent
		// addBookmark false and shows "Bookmark removed" on success.
		setBookmarked(content, !content.isBookmarked());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setTitle("");
		setBackTitle(backTitle);
		setActionBarIcon(bookmarkIcon);



		titleView.setText(content.getTitle());
		authorView.setText(content.getAuthor());
		dateView.setText(dateFormat.format(content.getDate()));

		// The empty onProgressChanged override makes page-load progress updates do nothing here.
		FullscreenChromeClient chromeClient = new FullscreenChromeClient(nonVideoLayout,videoContainer,null,webView)
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
			}
		};

		chromeClient.setFullscreenListener(new FullscreenChromeClient.FullscreenListener()
		{
			@Override
			public void onFullscreenChanged(boolean fullscreenEnabled)
			{
				// The callback can arrive after the fragment is detached, when getActivityWindow
				// would throw, so nothing is changed then.
				if(getActivity() != null)
				{
					if (fullscreenEnabled)
					{
						toolbar.setVisibility(View.GONE);
						WindowManager.LayoutParams attrs = getActivityWindow().getAttributes();
						// Fullscreen hides the status bar and keeps the screen on during playback,
						// and the exit branch clears only these two bits, leaving other window
						// flags as they were.
						attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						getActivityWindow().setAttributes(attrs);
						getActivityWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
					else
					{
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

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(chromeClient);

		String htmlBody = content.getContent();
		StringBuilder contentBuilder = new StringBuilder(htmlBody);
		// Matches only an empty div whose id is "vod-" plus digits, e.g. <div id="vod-42"></div>
		// yields group 1 "42", looked up as video id 42.
		String videoPlaceholderPattern = "<div id=\"vod-([0-9]+)\"></div>";
		// Replace each inline video placeholder with a video tag
		Matcher m = Pattern.compile(videoPlaceholderPattern).matcher(contentBuilder.toString());
		// The matcher scans the original body, so replacements made in contentBuilder never shift
		// its positions; each placeholder is found again by its text.
		while(m.find())
		{
			String placeholder = m.group(0);
			// A digit run beyond the long range makes parseLong throw and stops the whole load.
			Long videoId = Long.parseLong(m.group(1));

			for (UserContentVideo video : content.getVideos())
			{
				// Ids are compared by value with equals; a placeholder with no matching video
				// stays in the body as an empty div.
				if (video.getId().equals(videoId))
				{
					String newVideo = String.format("<video preload='none' poster='img/poster.png' controls><source src='%s' type='video/mp4'></video><br/>", video.getLink());
					// String.replace swaps every copy of the placeholder, so a repeated id is
					// handled at its first match and later matches change nothing.
					String replaced = contentBuilder.toString().replace(placeholder, newVideo);
					contentBuilder = new StringBuilder(replaced);
					break;
				}
			}
		}

		// Videos not placed inline are appended after the content
		for (UserContentVideo video : content.getVideos())
		{
			// Every video not flagged as inlined is added at the end, whether or not a placeholder
			// for it was found above.
			if (!video.isInlined())
			{
				contentBuilder.append(String.format("<video preload='none' poster='img/poster.png' controls><source src='%s' type='video/mp4'></video><br/>", video.getLink()));
			}
		}

		htmlBody = contentBuilder.toString();
		String htmlData = String.format("<head><link href='css/content_style.css' type='text/css' rel='stylesheet'/><script src='js/jquery_2.1.0.js'></script><script src='js/content_script.js'></script></head><body><div>%s</div></body>", htmlBody);
		// The asset base URL makes the relative css, js and poster paths resolve against the app's
		// assets folder.
		webView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "UTF-8", "");
	}
}
