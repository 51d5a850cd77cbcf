package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase JobDispatcher's JobService (not served): a started job runs onStartJob
 * with the job's extras.
 */
public abstract class JobService extends Service {

	public abstract boolean onStartJob(JobParameters params);

	public abstract boolean onStopJob(JobParameters params);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStartJob(new JobParameters(intent == null ? null : intent.getExtras()));
		// Stops right after onStartJob, whatever it returns, while the library waits for
		// jobFinished.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
