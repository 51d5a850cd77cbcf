/*
 * Tests push messaging. The registration token is stored in default SharedPreferences under
 * REGISTRATION_ID, registered with the backend at sign-in and removed at sign-out. Incoming pushes
 * become notifications and screens. A push is delivered by building MyFirebaseMessagingService
 * directly with the payload as intent extras. The job it starts is then run by hand, because
 * Robolectric only records started services.
 */
package com.garbetra.profitly.android.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.garbetra.profitly.android.AppTestCase;
import com.garbetra.profitly.android.activity.MainActivity_;
import com.garbetra.profitly.android.fragment.DingMessageFragment;
import com.garbetra.profitly.android.fragment.MailThreadFragmentBinder;
import com.garbetra.profitly.android.model.DingMessage;
import com.garbetra.profitly.android.model.Mail;
import com.garbetra.profitly.backend.ProfitlyBackend;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PushTest extends AppTestCase {

	private String storedToken() {
		// Reads the default preferences file, a different store from profitly.getPreferences().
		return PreferenceManager.getDefaultSharedPreferences(profitly).getString("REGISTRATION_ID", null);
	}

	/** Waits until the backend holds the token as demo's device and returns it. */
	private String registered(String token) {
		// The null check keeps the path from becoming /devices/null/user while the token is still
		// unknown.
		waitUntil(() -> token != null && ProfitlyBackend.state("/devices/" + token + "/user").asText().equals("demo"));
		return token;
	}

	/** Delivers a push to the manifest's messaging service, as Firebase Messaging does. */
	private void push(Bundle payload) {
		Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtras(payload)).create().startCommand(0, 1);
	}

	@Test
	public void signInRegistersNewTokenWithDeviceNameAndStoresIt() {
		signIn("demo", "demo123");
		waitUntil(() -> storedToken() != null);
		String token = registered(storedToken());
		assertTrue(ProfitlyBackend.state("/devices/" + token + "/name").asText().startsWith(Build.MODEL + "("));
		// The token must come first and register=true last. Any query parameters between them are
		// not checked.
		assertTrue(ProfitlyBackend.requests().stream().anyMatch(r -> r.startsWith("GET /api/gcm?token=" + token + "&") && r.endsWith("&register=true")));
	}

	@Test
	public void tokenFromOnNewTokenIsStoredAndSentAtSignIn() {
		// onNewToken stores the token at once, before any sign-in. Sign-in then registers that
		// same token instead of fetching another.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-41");
		assertEquals("token-41", storedToken());
		signIn("demo", "demo123");
		registered("token-41");
		assertEquals("token-41", storedToken());
	}

	@Test
	public void tokenStoredUnderAnotherAppVersionIsFetchedAgain() {
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-41");
		// Raising versionCode by one makes the stored token belong to an older app version.
		// Sign-in then fetches a new token, and the old one never reaches the backend.
		shadowOf(profitly.getPackageManager()).getInternalMutablePackageInfo(profitly.getPackageName()).versionCode++;
		signIn("demo", "demo123");
		waitUntil(() -> !"token-41".equals(storedToken()));
		registered(storedToken());
		assertFalse(ProfitlyBackend.state("/devices").has("token-41"));
	}

	@Test
	public void signOutUnregistersAndDeletesToken() {
		signIn("demo", "demo123");
		waitUntil(() -> storedToken() != null);
		String token = registered(storedToken());
		profitly.logout();
		// The token is deleted locally and the device removed on the backend, both in the
		// background.
		waitUntil(() -> storedToken() == null && !ProfitlyBackend.state("/devices").has(token));
		assertTrue(ProfitlyBackend.requests().stream().anyMatch(r -> r.startsWith("GET /api/gcm?token=" + token + "&") && r.endsWith("&register=false")));
		assertNotEquals(token, FirebaseMessaging.getInstance().getToken().getResult());
	}

	@Test
	public void pushedDingIsShownFromTheJobsNotification() {
		signIn("demo", "demo123");
		Bundle payload = new Bundle();
		payload.putString("from", "profitly");
		payload.putString("message", "New ding from guru");
		payload.putString("dingId", "1");
		push(payload);
		// The messaging service only starts MyJobService. Notifications are posted in the job,
		// which the test runs itself.
		Intent job = shadowOf(profitly).getNextStartedService();
		assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
		Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1);

		List<Notification> posted = shadowOf((NotificationManager) profitly.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, posted.size());
		// Two notifications are posted, so the ding's notification is found by its dingId extra
		// rather than by its position.
		Notification tapped = posted.stream().filter(n -> shadowOf(n.contentIntent).getSavedIntent().hasExtra("dingId")).findFirst().get();
		assertEquals("New ding from guru", tapped.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Starting with the saved tap intent stands for the user's tap. The message shown is
		// fetched by dingId 1, not taken from the push text.
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, shadowOf(tapped.contentIntent).getSavedIntent()).setup().get();
		waitUntil(() -> shown(main) instanceof DingMessageFragment);
		DingMessage ding = (DingMessage) shown(main).getArguments().getSerializable("message");
		assertEquals("Market looks toppy, raising cash.", ding.getMsg());
	}

	@Test
	public void pushedMailIsShownAndMarkedRead() {
		signIn("demo", "demo123");
		// Carries only mailId, with no push, so this tests only how MainActivity_ handles that
		// extra.
		Intent tap = new Intent(profitly, MainActivity_.class).putExtra("mailId", "3");
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, tap).setup().get();
		waitUntil(() -> shown(main) instanceof MailThreadFragmentBinder);
		assertEquals("Question", ((Mail) shown(main).getArguments().getSerializable("mail")).getSubject());
		// Checks the raw JSON of readBy for the quoted name, which shows that opening the thread
		// told the backend it was read.
		assertTrue(ProfitlyBackend.state("/mails/3/readBy").toString().contains("\"demo\""));
	}

	@Test
	public void pushWithoutDataSchedulesNothingAndPostsNothing() {
		Bundle payload = new Bundle();
		payload.putString("from", "profitly");
		// A payload with only a notification field, and no message or id, starts no job and posts
		// nothing.
		payload.putString("notification", "Only a notification body");
		push(payload);
		assertNull(shadowOf(profitly).getNextStartedService());
		assertEquals(0, shadowOf((NotificationManager) profitly.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
