package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for the Firebase SDK class of the same name (the SDK isn't served by this project's
 * registries): the token is a random id made once per process; nothing is registered anywhere.
 */
public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;
	private final String token = UUID.randomUUID().toString();

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null)
			instance = new FirebaseInstanceId();
		return instance;
	}

	public String getToken() {
		return token;
	}
}
