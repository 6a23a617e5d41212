// Stand-in for the MoPub ad SDK's banner view MoPubView; the real SDK is not available.
// A requested ad answers the listeners on the main looper as a served ad, or as "no ad" once failNext is set.
package com.mopub.mobileads;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
	/** The next request answers "no ad" (then the switch clears). */
	public static boolean failNext = false;

	private OnAdLoadedListener loadedListener;
	private OnAdFailedListener failedListener;

	public interface OnAdLoadedListener {
		public void OnAdLoaded(MoPubView m);
	}

	public interface OnAdFailedListener {
		public void OnAdFailed(MoPubView m);
	}

	public MoPubView(Context context) {
		super(context);
	}

	/**
	 * The id is ignored in this stub; MoPub uses it to pick which ad unit the server serves.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setLocation(Location location) {
	}

	public void setKeywords(String keywords) {
	}

	public void setAutorefreshEnabled(boolean enabled) {
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
		loadedListener = listener;
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
		failedListener = listener;
	}

	/**
	 * Makes no request, unlike MoPub, which fetches the ad from its server.
	 */
	public void loadAd() {
		final boolean served = !failNext;
		failNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (served && loadedListener != null)
					loadedListener.OnAdLoaded(MoPubView.this);
				else if (!served && failedListener != null)
					failedListener.OnAdFailed(MoPubView.this);
			}
		});
	}

	/** Stops the view; it answers nothing more. */
	public void destroy() {
		loadedListener = null;
		failedListener = null;
	}
}
