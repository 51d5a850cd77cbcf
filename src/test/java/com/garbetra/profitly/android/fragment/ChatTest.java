/*
 * Tests the chat screen. Its WebView loads the server's chat page, and its WebViewClient answers
 * HTTP auth with the signed-in credentials only for the server's host. Those credentials then open
 * the page. Answer records each proceed or cancel call, so the test can read back what the client
 * chose.
 */
package com.garbetra.profitly.android.fragment;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.HttpAuthHandler;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garbetra.profitly.android.AppTestCase;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.activity.MainActivity_;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;

public class ChatTest extends AppTestCase {

	/** Records what the page's WebViewClient answers to an HTTP auth request. */
	static class Answer extends HttpAuthHandler {
		final List<String> calls = new ArrayList<>();

		@Override
		public void proceed(String username, String password) {
			calls.add(username + ":" + password);
		}

		@Override
		public void cancel() {
			calls.add("cancel");
		}
	}

	@Test
	public void chatLoadsTheChatPageAndAnswersAuthOnlyForTheServersHost() throws Exception {
		MainActivity_ main = signIn("demo", "demo123");
		ChatFragment chat = open(main, "Chat");
		assertEquals("http://localhost:8089/chat", shadowOf(chat.webView).getLastLoadedUrl());
		waitUntil(() -> "Chat".contentEquals(((TextView) main.findViewById(R.id.navTitle)).getText()));

		WebViewClient client = shadowOf(chat.webView).getWebViewClient();
		Answer server = new Answer(), other = new Answer();
		// The host is given in capitals, so the host match ignores case. Any other host gets
		// cancel and never the password.
		client.onReceivedHttpAuthRequest(chat.webView, server, "LOCALHOST", "Profitly");
		client.onReceivedHttpAuthRequest(chat.webView, other, "chat.example.com", "Profitly");
		assertEquals(List.of("demo:demo123"), server.calls);
		assertEquals(List.of("cancel"), other.calls);

		// The page at chatUrl, asked with the credentials given.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(chat.webView).getLastLoadedUrl()).openConnection();
		// Sends the recorded user:password pair as Basic auth to the local backend, so the pair
		// the client handed over must be one the server accepts.
		page.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(server.calls.get(0).getBytes(UTF_8)));
		try (InputStream in = page.getInputStream()) {
			// The page names the user, showing the server accepted those credentials.
			assertTrue(new String(in.readAllBytes(), UTF_8).contains("Signed in as demo"));
		}
	}
}
