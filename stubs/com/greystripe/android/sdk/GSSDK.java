// Stand-in for the Greystripe ad SDK's GSSDK (SDK set-up and full-screen ads); the real SDK is not available.
package com.greystripe.android.sdk;

import android.app.Activity;
import android.content.Context;

public class GSSDK {
	private static GSSDK sdk;

	/** Sets the SDK up for the application id and returns it. */
	public static GSSDK initialize(Context context, String appId) {
		if (sdk == null)
			sdk = new GSSDK();
		return sdk;
	}

	/** Shows a cached full-screen ad; this stand-in caches none, so it shows nothing. */
	public boolean displayAd(Activity activity) {
		return false;
	}
}
