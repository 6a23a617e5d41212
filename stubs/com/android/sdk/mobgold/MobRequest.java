// Stand-in for the MobGold ad SDK's banner view MobRequest; the real SDK is not available.
// The view is its ad: building it serves one.
package com.android.sdk.mobgold;

import android.app.Activity;
import android.widget.FrameLayout;

public class MobRequest extends FrameLayout {
	public MobRequest(Activity activity) {
		super(activity);
	}

	/** Text of the ad last served. */
	public static String getAdText() {
		return "stand-in ad";
	}
}
