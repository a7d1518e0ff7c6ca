package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Firebase SDK class of the same name (the SDK isn't served by this project's
 * registries): a cloud message with its sender, data payload and optional notification body.
 */
public class RemoteMessage {
	private final String from;
	private final Map<String, String> data;
	private final Notification notification;

	/**
	 * A null data map counts as empty; a null notificationBody means no notification payload.
	 */
	public RemoteMessage(String from, Map<String, String> data, String notificationBody) {
		this.from = from;
		this.data = data == null ? new HashMap<String, String>() : data;
		this.notification = notificationBody == null ? null : new Notification(notificationBody);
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
