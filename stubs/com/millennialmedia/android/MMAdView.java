// Stand-in for the Millennial Media ad SDK's MMAdView (banner and interstitial view); the real SDK is not available.
// A requested ad answers the listener on the main looper as a served ad, or as "no ad" once failNext is set.
package com.millennialmedia.android;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Hashtable;

public class MMAdView extends FrameLayout {
	/** The next request answers "no ad" (then the switch clears). */
	public static boolean failNext = false;

	private final Activity activity;
	private MMAdListener listener;
	private boolean cached;

	public interface MMAdListener {
		public void MMAdReturned(MMAdView adview);
		public void MMAdFailed(MMAdView adview);
		public void MMAdClickedToOverlay(MMAdView adview);
		public void MMAdOverlayLaunched(MMAdView adview);
		public void MMAdRequestIsCaching(MMAdView adview);
		public void MMAdCachingCompleted(MMAdView adview, boolean success);
	}

	public MMAdView(Activity activity, String apid, String adType, int refresh, Hashtable<String, String> meta) {
		super(activity);
		this.activity = activity;
	}

	public MMAdView(Activity activity, String apid, String adType, boolean testMode, Hashtable<String, String> meta) {
		super(activity);
		this.activity = activity;
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	public void updateUserLocation(Location location) {
	}

	/** Requests a banner. */
	public void callForAd() {
		// Decided from failNext with no network call, whereas Millennial Media requests the ad
		// from its servers using apid and meta.
		final boolean served = !takeFail();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (served)
					listener.MMAdReturned(MMAdView.this);
				else
					listener.MMAdFailed(MMAdView.this);
			}
		});
	}

	/** True when a fetched interstitial is ready. */
	public boolean check() {
		return cached;
	}

	/** Caches an interstitial. */
	public void fetch() {
		// The interstitial is marked cached without downloading anything, whereas Millennial Media
		// fetches its content over the network.
		final boolean served = !takeFail();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				cached = served;
				if (listener != null)
					listener.MMAdCachingCompleted(MMAdView.this, served);
			}
		});
	}

	/** Shows the cached interstitial over the activity. */
	public void display() {
		if (cached && getParent() == null)
			activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private static boolean takeFail() {
		boolean f = failNext;
		failNext = false;
		return f;
	}
}
