// Stand-in for the InMobi ad SDK's banner view IMAdView; the real SDK is not available.
// A requested ad answers the listener on the main looper as a served ad, or as "no ad" once failNext is set.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class IMAdView extends FrameLayout {
	/** The next request answers "no ad" (then the switch clears). */
	public static boolean failNext = false;

	private IMAdListener listener;

	public IMAdView(Activity activity, int adUnit, String siteId) {
		super(activity);
	}

	public void setIMAdRequest(IMAdRequest request) {
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Answered with no network call, and any IMAdRequest that was set is ignored, whereas InMobi
	 * fetches the ad from its servers.
	 */
	public void loadNewAd() {
		final boolean served = !failNext;
		failNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (served)
					listener.onAdRequestCompleted(IMAdView.this);
				else
					listener.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.NO_FILL);
			}
		});
	}
}
