/*
 * Always reports Play services available; the real check inspects the device.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Play services' availability check, a program of the device: the simulated
 * device has Play services, so the check answers SUCCESS (0).
 */
public class GoogleApiAvailability {

	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
		return Tasks.forResult(null);
	}
}
