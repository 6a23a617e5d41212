// Stand-in for the Greystripe ad SDK's BannerView (banner view); the real SDK is not available.
// A requested ad answers the listener on the main looper as a served ad, or as "no ad" once failNext is set.
package com.greystripe.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
	/** The next request answers "no ad" (then the switch clears). */
	public static boolean failNext = false;

	private BannerListener listener;

	public interface BannerListener {
		void onReceivedAd(BannerView view);

		void onFailedToReceiveAd(BannerView view);
	}

	public BannerView(Context context) {
		super(context);
	}

	public void setListener(BannerListener listener) {
		this.listener = listener;
	}

	/** Requests a new banner. */
	public void refresh() {
		// The answer comes from failNext alone with no network request, whereas Greystripe fetches
		// the banner from its servers.
		final boolean served = !failNext;
		failNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (served)
					listener.onReceivedAd(BannerView.this);
				else
					listener.onFailedToReceiveAd(BannerView.this);
			}
		});
	}
}
