// Stand-in for the Nexage ad SDK's banner view NexageAdView; the real SDK is not available.
// The view asks for its ad when built; the listener hears on the main looper of a served ad, or of
// "no ad" once failNext is set.
package com.nexage.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class NexageAdView extends NexageBaseAdView {
	/** The next request answers "no ad" (then the switch clears). */
	public static boolean failNext = false;

	private NexageListener listener;

	public NexageAdView(String position, Activity activity) {
		super(activity);
		final boolean served = !failNext;
		failNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (served)
					listener.onReceiveAd(NexageAdView.this);
				else
					listener.onFailedToReceiveAd(NexageAdView.this);
			}
		});
	}

	public void setRefreshInterval(int ms) {
	}

	public void setListener(NexageListener listener) {
		this.listener = listener;
	}
}
