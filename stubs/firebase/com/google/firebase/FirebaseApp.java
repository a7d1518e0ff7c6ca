package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for the Firebase SDK class of the same name (the SDK isn't served by this project's
 * registries): it only keeps the application context, set by FirebaseInitProvider at start-up (or taken
 * from the process's application where no provider runs).
 */
public class FirebaseApp {
	private static FirebaseApp instance;
	private final Context applicationContext;

	private FirebaseApp(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (instance == null)
			instance = new FirebaseApp(context.getApplicationContext());
		return instance;
	}

	public static synchronized FirebaseApp getInstance() {
		if (instance == null) {
			// A host that creates no content providers (Robolectric) reaches here before the
			// provider has run: take the process's application instead.
			try {
				initializeApp((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
			} catch (Exception e) {
				throw new IllegalStateException("Default FirebaseApp is not initialized in this process", e);
			}
		}
		return instance;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}
}
