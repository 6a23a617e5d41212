// Stand-in for the Pontiflex ad SDK's AdManager (loads and shows its ads, in a banner or full screen); the real SDK
// is not available. A requested ad answers the listener on the main looper as a served ad, or as "no ad" once
// failNext is set.
package com.pontiflex.mobile.webview.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdManager {
	/** The next request answers "no ad" (then the switch clears). */
	public static boolean failNext = false;

	private final Activity activity;
	private AdListener listener;
	private ViewGroup ad;

	/** The view of a served ad. */
	public static class AdView extends FrameLayout {
		public AdView(Activity activity) {
			super(activity);
		}
	}

	public interface AdListener {
		void onAdLoaded(ViewGroup ad);

		void onAdFailed();
	}

	private AdManager(Activity activity) {
		this.activity = activity;
	}

	public static AdManager createInstance(Activity activity) {
		return new AdManager(activity);
	}

	public void setAppId(String appId) {
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		final boolean served = !failNext;
		failNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (served) {
					ad = new AdView(activity);
					listener.onAdLoaded(ad);
				} else
					listener.onAdFailed();
			}
		});
	}

	/** Shows the loaded ad over the whole activity. */
	public void showAd() {
		if (ad != null && ad.getParent() == null)
			activity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
