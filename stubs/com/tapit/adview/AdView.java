// Stand-in for the TapIt ad SDK's AdView (banner view); the real SDK is not available.
// A requested ad answers the listener on the main looper as a served ad, or as "no ad" once failNext is set.
package com.tapit.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	/** The next request answers "no ad" (then the switch clears). */
	public static boolean failNext = false;

	private OnAdDownload listener;

	public interface OnAdDownload {
		void end(AdView adView);

		void error(AdView adView, String error);
	}

	public AdView(Context context, String zone) {
		super(context);
	}

	public void setOnAdDownload(OnAdDownload listener) {
		this.listener = listener;
	}

	public void loadAd() {
		final boolean served = !failNext;
		failNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (served)
					listener.end(AdView.this);
				else
					listener.error(AdView.this, "no ad");
			}
		});
	}
}
