package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Firebase JobDispatcher's driver (not served): runs a job at once by starting its
 * JobService with the job's extras.
 */
public class GooglePlayDriver implements Driver {

	private final Context context;

	public GooglePlayDriver(Context context) {
		this.context = context;
	}

	@Override
	public int schedule(Job job) {
		// Starts the service at once, while the library hands the job to Google Play services.
		Intent intent = new Intent(context, job.service);
		if (job.extras != null) {
			intent.putExtras(job.extras);
		}
		return context.startService(intent) != null ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS : FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
	}
}
