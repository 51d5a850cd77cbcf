/*
 * Job started by FirebaseJobDispatcher for each scheduled data message. It reads the job's extras
 * and posts a notification showing the message value; tapping it opens MainActivity_ carrying all
 * the extras. All work happens inside onStartJob.
 */
package com.garbetra.profitly.android.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.activity.MainActivity_;

import java.util.Objects;
import java.util.UUID;

public class MyJobService extends JobService {
	
	private void showNotification(Bundle data) {
		String messageBody = data.getString("message");
		// Random id so notifications do not replace one another; it doubles as the PendingIntent
		// request code.
		int notificationId = UUID.randomUUID().hashCode();
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, MainActivity_.class);
		// The whole data bundle goes to MainActivity_, and CLEAR_TOP closes activities above an
		// existing MainActivity_ in the task.
		intent.putExtras(data);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainActivity_.class);
		stackBuilder.addNextIntent(intent);
		PendingIntent pendingIntent =
				stackBuilder.getPendingIntent(
						notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
		RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this, "Profitly Alerts")
						.setSmallIcon(R.drawable.big_p)
						.setPriority(NotificationCompat.PRIORITY_HIGH)
						.setColor(Color.WHITE)
						.setContentTitle("Profitly")
						.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody)).setAutoCancel(true)
						.setContentText(messageBody)
						.setContentIntent(pendingIntent);

		// Channels are required only from Android O on; the id matches the builder's channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "Profitly Alerts";
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					"Profitly Alerts",
					NotificationManager.IMPORTANCE_DEFAULT);

			notificationManager.createNotificationChannel(channel);

		}
		
		notificationManager.notify(notificationId, notificationBuilder.build());

	}

	public MyJobService() {
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		Bundle data = params.getExtras();
		// A job without extras throws NullPointerException here instead of posting an empty
		// notification.
		showNotification(Objects.requireNonNull(data));
		// Returning false tells the dispatcher the job is already finished, so no jobFinished call
		// follows.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Returning false means a stopped job is not rescheduled.
		return false;
	}
}
