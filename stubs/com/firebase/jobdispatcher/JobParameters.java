package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for Firebase JobDispatcher's job parameters (not served): the job's extras.
 */
public class JobParameters {

	private final Bundle extras;

	JobParameters(Bundle extras) {
		this.extras = extras;
	}

	public Bundle getExtras() {
		return extras;
	}
}
