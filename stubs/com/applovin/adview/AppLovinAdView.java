// Stand-in for the AppLovin ad SDK's AppLovinAdView (an ad view, in a banner or full screen); the real SDK is not available.
// A requested ad answers the listener on the main looper as a served ad, or as "no ad" once failNext is set.
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AppLovinAdView extends FrameLayout {
	/** The next request answers "no ad" (then the switch clears). */
	public static boolean failNext = false;

	private final Activity activity;
	private AdLoadListener listener;
	private boolean loaded;

	public interface AdLoadListener {
		void adReceived(AppLovinAdView ad);

		void failedToReceiveAd(AppLovinAdView ad);
	}

	public AppLovinAdView(Activity activity, String appId) {
		super(activity);
		this.activity = activity;
	}

	public void setAdLoadListener(AdLoadListener listener) {
		this.listener = listener;
	}

	public void loadNextAd() {
		// Served or not is decided at once from failNext, with no server call, whereas AppLovin
		// fetches the ad over the network.
		final boolean served = !failNext;
		failNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = served;
				if (listener == null)
					return;
				if (served)
					listener.adReceived(AppLovinAdView.this);
				else
					listener.failedToReceiveAd(AppLovinAdView.this);
			}
		});
	}

	/** Shows the loaded ad over the whole activity. */
	public void show() {
		if (loaded && getParent() == null)
			activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
