/*
 * Receives Firebase Cloud Messaging traffic and manages this device's push token. A data message
 * is copied into a Bundle, handed to MyJobService through FirebaseJobDispatcher, and also shown as
 * a notification here. For registration, checkPlayServicesAndRegister verifies Play Services. It
 * then either resends the token cached in the default SharedPreferences or, when none is cached
 * for the current version code, asks FirebaseMessaging for one, which is sent to the server
 * through profitly and saved. The preference, version and Play Services helpers use profitly as
 * their Context, so onCreate or MyFirebaseMessagingService_ must set it before they run.
 */
package com.garbetra.profitly.android.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garbetra.profitly.android.Profitly;
import com.garbetra.profitly.android.Profitly_;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.activity.MainActivity_;

import java.util.UUID;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	
	Profitly profitly;
	
	private void scheduleJob(Bundle bundle) {
		FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
	
		dispatcher.schedule(dispatcher.newJobBuilder()
				.setService(MyJobService.class)
				.setTag("my-job-tag")
				.setExtras(bundle)
				.build());
	}
	
	private void showNotification(String messageBody) {
		// A random id per notification keeps each one from replacing the previous one; it is also
		// the PendingIntent request code, so FLAG_UPDATE_CURRENT does not overwrite another
		// notification's pending intent.
		int notificationId = UUID.randomUUID().hashCode();
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent(this, MainActivity_.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainActivity_.class);
		stackBuilder.addNextIntent(intent);
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Profitly Alerts")
				.setSmallIcon(R.drawable.big_p)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setColor(Color.WHITE)
				.setContentTitle("Profitly")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentText(messageBody)
				.setContentIntent(pendingIntent);
		
		// Notification channels exist only from Android O on; the channel id matches the one given
		// to the builder, so the notification is posted on that channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "Profitly Alerts";
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					getString(R.string.notification_channel_name),
					NotificationManager.IMPORTANCE_DEFAULT);
			
			notificationManager.createNotificationChannel(channel);
			
		}
		
		notificationManager.notify(notificationId, notificationBuilder.build());
		
	}

	/**
	 * Stores the token together with the current version code, which getRegistrationId later
	 * compares so that a token saved before an app update is dropped; apply writes asynchronously.
	 */
	private void saveRegistrationId(String regId) {
		final SharedPreferences prefs = getGcmPreferences();
		int appVersion = getAppVersion();
		Log.i("Profitly/Firebase", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("REGISTRATION_ID", regId);
		editor.putInt("APP_VERSION", appVersion);
		editor.apply();
	}

	/**
	 * When the availability check does not return SUCCESS, asks the user to install or update
	 * Play Services and reports false.
	 */
	private boolean checkPlayServices(Activity activity) {
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(profitly) != ConnectionResult.SUCCESS) {
			GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
			return false;
		}
		return true;
	}

	private void clearRegistrationId() {
		final SharedPreferences prefs = getGcmPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("REGISTRATION_ID");
		editor.remove("APP_VERSION");
		editor.apply();
	}

	private int getAppVersion() {
		try {
			PackageInfo pi = profitly.getPackageManager().getPackageInfo(profitly.getPackageName(), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private SharedPreferences getGcmPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(profitly);
	}

	/**
	 * Returns null when no token is saved or when it was saved under another version code, for
	 * example saved at 12 and now running 13; the Integer.MIN_VALUE default makes a token stored
	 * without a version count as stale.
	 */
	private String getRegistrationId() {
		final SharedPreferences prefs = getGcmPreferences();
		String regId = prefs.getString("REGISTRATION_ID", null);
		if (regId == null) {
			Log.i("Profitly/Firebase", "Registration ID not found");
			return null;
		}
		int registeredVersion = prefs.getInt("APP_VERSION", Integer.MIN_VALUE);
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion) {
			Log.i("Profitly/Firebase", "App version changed.");
			return null;
		}
		return regId;
	}

	/**
	 * Initializes the default FirebaseApp with profitly, then requests the token asynchronously;
	 * the listener runs later, and only a successful, non-null result is sent to the server and
	 * then saved, while a failure is just logged.
	 */
	void fetchToken() {
		com.google.firebase.FirebaseApp.initializeApp(profitly);
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				if (!task.isSuccessful()) {
					Log.w("Profitly/Firebase", "getInstanceId failed", task.getException());
					return;
				}
				if (task.getResult() != null) {
					String newToken = task.getResult();
					sendRegistrationToServer(newToken);
					saveRegistrationId(newToken);
				}
			}
		});
	}
	
	void sendRegistrationToServer(final String newToken) {
		profitly.registerDevice(newToken);
	}

	/**
	 * Deletes the Firebase token and clears the stored registration id.
	 */
	public void unregister() {
		try {
			// Local preferences are cleared right after deleteToken is requested, without waiting
			// on its task; any exception from either step is caught and logged.
			FirebaseMessaging.getInstance().deleteToken();
			clearRegistrationId();
		} catch (Exception e) {
			Log.e("", "Failed to unregister app with gcm", e);
		}
	}
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String from = "From: " + remoteMessage.getFrom();
		Bundle bundle = new Bundle();
		// Each data entry is copied as a string so the pairs can travel as job extras.
		for(String key: remoteMessage.getData().keySet()) {
			bundle.putString(key, remoteMessage.getData().get(key));
		}

		// Only messages with at least one data entry schedule the job and notify; the body is the
		// value under message, which is null if that key is absent.
		if (remoteMessage.getData().size() > 0) {
			scheduleJob(bundle);
			showNotification(remoteMessage.getData().get("message"));
		}

		if (remoteMessage.getNotification() != null) {
			String message = "Message Notification Body: " + remoteMessage.getNotification().getBody();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (profitly == null) {
			profitly = Profitly_.getInstance();
		}
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		Log.e("Profitly/Firebase", "NEW_TOKEN received");
		// The new token is stored with the version code but not sent here; the next
		// checkPlayServicesAndRegister finds it cached and sends it.
		saveRegistrationId(token);
		// save token
	}

	public void checkPlayServicesAndRegister(Activity activity) {
		// A cached token for the current version is resent as is; otherwise fetchToken gets a new
		// one, which is sent and saved when its task completes.
		if (checkPlayServices(activity)) {
			String registrationId = getRegistrationId();
			if (registrationId == null) {
				fetchToken();
			} else {
				sendRegistrationToServer(registrationId);
			}
		} else {
			Log.i("Profitly/Firebase", "No valid Google Play Services APK found.");
		}
	}
}
