/*
 * JobIntentService whose onHandleWork reads the incoming intent's extras; its profitly field is
 * assigned only by the FcmIntentService_ subclass when that subclass is created.
 */
package com.garbetra.profitly.android.fcm;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import com.garbetra.profitly.android.Profitly;

public class FcmIntentService extends JobIntentService {
	
	Profitly profitly;
	
	public FcmIntentService() {
		super();
	}
	
	@Override
	protected void onHandleWork(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null && !extras.isEmpty()) {
			// extras are not processed here
		}
	}
}
