// Stand-in for the Flurry analytics SDK's FlurryAgent (old static session API); the served versions lack
// onStartSession(Context, String). It sends and keeps nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	public static void onStartSession(Context context, String key) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}
}
