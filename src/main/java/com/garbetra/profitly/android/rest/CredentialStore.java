package com.garbetra.profitly.android.rest;

import android.content.Context;

import d.a.a.d.c_2;

public final class CredentialStore extends AuthCredentials {
	private Context context;
	private static CredentialStore instance;
	
	private CredentialStore(Context context) {
		this.context = context;
	}

	/**
	 * Built only on the first call. Later calls ignore their context argument.
	 */
	public static CredentialStore getInstance(Context context) {
		if (instance == null) {
			// c_2.c is set to null for initialization, then the previous value is restored.
			c_2 previous = c_2.c(null);
			// Keeps the application context, so no Activity is held in the static field.
			instance = new CredentialStore(context.getApplicationContext());
			instance.initialize();
			c_2.c(previous);
		}
		
		return instance;
	}
	
	private void initialize() {
		
	}
}
