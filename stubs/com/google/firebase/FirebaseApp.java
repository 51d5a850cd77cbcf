package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (the Firebase cloud services cannot be reached from here):
 * initializing only makes the one app instance.
 */
public class FirebaseApp {

	private static FirebaseApp instance;

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (instance == null) {
			instance = new FirebaseApp();
		}
		return instance;
	}
}
