// Stand-in for the AdMob ad SDK's banner view com.google.ads.AdView; the real SDK is not available.
// A requested ad answers the listener on the main looper as a served ad, or as "no ad" once failNext is set.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	/** The next request answers "no ad" (then the switch clears). */
	public static boolean failNext = false;

	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers without any network call and ignores the request's targeting, whereas AdMob fetches
	 * the ad from its servers.
	 */
	public void loadAd(AdRequest request) {
		final boolean served = !failNext;
		failNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (served)
					listener.onReceiveAd(AdView.this);
				else
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}

	/** Stops the view; it answers nothing more. */
	public void destroy() {
		listener = null;
	}
}
