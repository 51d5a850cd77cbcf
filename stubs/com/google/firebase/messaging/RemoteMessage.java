/*
 * Every payload key but from and notification becomes data, while Firebase also drops its reserved
 * google. and gcm. keys.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Messaging's RemoteMessage, built from a payload: "from" is the sender,
 * "notification" the notification body, every other entry is data.
 */
public class RemoteMessage {

	private final String from;
	private final Map<String, String> data = new HashMap<>();
	private final Notification notification;

	public RemoteMessage(Bundle payload) {
		from = payload.getString("from");
		String body = payload.getString("notification");
		notification = body == null ? null : new Notification(body);
		for (String key : payload.keySet()) {
			if (!key.equals("from") && !key.equals("notification")) {
				data.put(key, String.valueOf(payload.get(key)));
			}
		}
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}

	public static class Notification {
		private final String body;

		Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}
}
