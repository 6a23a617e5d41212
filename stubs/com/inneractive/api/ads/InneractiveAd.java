// Stand-in for the Inneractive ad SDK's InneractiveAd (banner view); the real SDK is not available.
// A requested ad answers the listener on the main looper as a served ad, or as "no ad" once failNext is set.
package com.inneractive.api.ads;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class InneractiveAd extends FrameLayout {
	/** The next request answers "no ad" (then the switch clears). */
	public static boolean failNext = false;

	private InneractiveAdListener listener;

	public interface InneractiveAdListener {
		void onIaAdReceived(InneractiveAd ad);

		void onIaAdFailed(InneractiveAd ad);
	}

	public InneractiveAd(Activity activity, String appId) {
		super(activity);
	}

	public void setKeywords(String keywords) {
	}

	public void setLocation(Location location) {
	}

	public void setInneractiveListener(InneractiveAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Answered with no network call, and the keywords and location set earlier are dropped,
	 * whereas Inneractive sends them with its ad request.
	 */
	public void loadAd() {
		final boolean served = !failNext;
		failNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (served)
					listener.onIaAdReceived(InneractiveAd.this);
				else
					listener.onIaAdFailed(InneractiveAd.this);
			}
		});
	}
}
