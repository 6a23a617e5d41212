// Stand-in for the Flurry analytics SDK's FlurryAgent (old static session API); the served versions lack
// onStartSession(Context, String). It sends nothing: it keeps its own record of sessions and events.
package com.flurry.android;

import java.util.ArrayList;

import android.content.Context;

public class FlurryAgent {
	/** Sessions open now (started and not yet ended). */
	public static int openSessions = 0;
	/** The key of the last started session. */
	public static String apiKey;
	/** Every event logged, in order. */
	public static final ArrayList<String> events = new ArrayList<String>();

	public static synchronized void onStartSession(Context context, String key) {
		apiKey = key;
		openSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0)
			openSessions--;
	}

	public static synchronized void logEvent(String eventId) {
		events.add(eventId);
	}
}
