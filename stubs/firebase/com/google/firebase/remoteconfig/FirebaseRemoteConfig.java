package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Firebase SDK class of the same name (the SDK isn't served by this project's
 * registries): no cloud fetch; the values are the in-app defaults read from a defaults-map XML
 * resource (&lt;defaultsMap&gt;&lt;entry&gt;&lt;key/&gt;&lt;value/&gt;&lt;/entry&gt;...).
 */
public class FirebaseRemoteConfig {
	private static FirebaseRemoteConfig instance;
	private final Map<String, String> values = new HashMap<String, String>();

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (instance == null)
			instance = new FirebaseRemoteConfig();
		return instance;
	}

	public synchronized void setDefaults(int resourceId) {
		XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
		try {
			String tag = null, key = null, value = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
					if ("entry".equals(tag)) {
						key = null;
						value = null;
					}
				} else if (event == XmlPullParser.TEXT) {
					if ("key".equals(tag))
						key = parser.getText();
					else if ("value".equals(tag))
						value = parser.getText();
				} else if (event == XmlPullParser.END_TAG) {
					if ("entry".equals(parser.getName()) && key != null)
						values.put(key.trim(), value == null ? "" : value);
					tag = null;
				}
			}
		} catch (Exception e) {
			// Here a defaults XML that fails to parse throws. The Firebase SDK instead logs the
			// parse error and carries on without defaults from that resource.
			throw new IllegalArgumentException("Bad remote config defaults XML resource " + resourceId, e);
		} finally {
			parser.close();
		}
	}

	public synchronized String getString(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	public synchronized long getLong(String key) {
		try {
			return Long.parseLong(getString(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
