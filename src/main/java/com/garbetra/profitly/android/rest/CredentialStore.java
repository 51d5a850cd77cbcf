/*
 * Lazily creates one process-wide CredentialStore and returns it on every call. The store holds
 * the application context and inherits its username and password fields from AuthCredentials.
 */
package com.garbetra.profitly.android.rest;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CredentialStore extends AuthCredentials {
	private Context context;
	private static CredentialStore instance;
	
	private CredentialStore(Context context) {
		this.context = context;
	}

	public static CredentialStore getInstance(Context context) {
		if (instance == null) {
			// replaceNotifier is set to null for initialization, then the previous value is restored.
			OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
			// Keeps the application context rather than the caller's, so the static instance does
			// not hold on to a passed-in activity.
			instance = new CredentialStore(context.getApplicationContext());
			instance.initialize();
			OnViewChangedNotifier.replaceNotifier(previous);
		}
		
		return instance;
	}
	
	private void initialize() {
		
	}
}
