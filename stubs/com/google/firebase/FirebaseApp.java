/*
 * Reads no options from resources, so unlike Firebase never returns null.
 */
package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (the Firebase cloud services cannot be reached from here):
 * initializing only makes the one app instance, on the application context of the first caller, as
 * Firebase's does.
 */
public class FirebaseApp {

	private static FirebaseApp instance;

	private final Context applicationContext;

	private FirebaseApp(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (instance == null) {
			instance = new FirebaseApp(context.getApplicationContext());
		}
		return instance;
	}
}
