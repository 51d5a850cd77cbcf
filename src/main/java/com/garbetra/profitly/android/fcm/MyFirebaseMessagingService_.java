/*
 * Instance made through getInstance rather than by the system, with profitly set at construction.
 * It moves fetchToken, sendRegistrationToServer and unregister onto BackgroundExecutor threads and
 * checkPlayServicesAndRegister onto the UI thread, so each of these returns before its work runs.
 * A Throwable from the background work is passed to the thread's default uncaught exception
 * handler instead of being lost on the executor.
 */
package com.garbetra.profitly.android.fcm;

import android.app.Activity;
import android.content.Context;

import com.garbetra.profitly.android.Profitly_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class MyFirebaseMessagingService_ extends MyFirebaseMessagingService {
	private Context context;
	private Object rest;
	
	private MyFirebaseMessagingService_(Context context, Object rest) {
		this.context = context;
		this.rest = rest;
		init_();
	}
	
	public static MyFirebaseMessagingService_ getInstance(Context context, Object rest) {
		return new MyFirebaseMessagingService_(context, rest);
	}
	
	private void init_() {
		profitly = Profitly_.getInstance();
	}
	
	@Override
	void fetchToken() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					MyFirebaseMessagingService_.super.fetchToken();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
	
	@Override
	void sendRegistrationToServer(final String newToken) {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					MyFirebaseMessagingService_.super.sendRegistrationToServer(newToken);
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
	
	@Override
	public void unregister() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					MyFirebaseMessagingService_.super.unregister();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}
	
	@Override
	public void checkPlayServicesAndRegister(final Activity activity) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread because checkPlayServices may show a Play Services dialog
				// on the activity; its calls to fetchToken and sendRegistrationToServer dispatch
				// to the overrides above and so leave the UI thread.
				MyFirebaseMessagingService_.super.checkPlayServicesAndRegister(activity);
			}
		}, 0L);
	}
}
