/*
 * Makes the push token locally as 32 random hex digits, completed at once, while Firebase fetches
 * it from its servers.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase Messaging (its cloud service cannot be reached from here): the device's
 * push token is made on this machine and kept until it is deleted.
 */
public class FirebaseMessaging {

	private static FirebaseMessaging instance;

	private final SecureRandom random = new SecureRandom();

	private String token;

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseMessaging();
		}
		return instance;
	}

	public synchronized Task<String> getToken() {
		if (token == null) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < 32; i++) {
				builder.append(Integer.toHexString(random.nextInt(16)));
			}
			token = builder.toString();
		}
		return Tasks.forResult(token);
	}

	public synchronized Task<Void> deleteToken() {
		token = null;
		return Tasks.forResult(null);
	}
}
