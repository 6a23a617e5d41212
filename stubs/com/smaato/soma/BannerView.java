// Stand-in for the Smaato ad SDK's BannerView (banner view); the real SDK is not available.
// A requested ad answers the listener on the main looper as a served ad, or as "no ad" once failNext is set.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
	/** The next request answers "no ad" (then the switch clears). */
	public static boolean failNext = false;

	private AdListenerInterface listener;

	public BannerView(Context context) {
		super(context);
	}

	public void setPublisherId(long publisherId) {
	}

	public void setAdspaceId(long adspaceId) {
	}

	public void setAdListener(AdListenerInterface listener) {
		this.listener = listener;
	}

	public void asyncLoadNewBanner() {
		final boolean served = !failNext;
		failNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onReceiveAd(BannerView.this, served ? BannerStatus.SUCCESS : BannerStatus.ERROR);
			}
		});
	}
}
