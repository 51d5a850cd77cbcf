/*
 * Fills the inherited profitly field from Profitly_.getInstance() before the base onCreate runs,
 * so base code sees it set.
 */
package com.garbetra.profitly.android.fcm;

import com.garbetra.profitly.android.Profitly_;

public final class FcmIntentService_ extends FcmIntentService {

	@Override
	public void onCreate() {
		initProfitly();
		super.onCreate();
	}

	private void initProfitly() {
		profitly = Profitly_.getInstance();
	}
}
