// Stand-in for the Jumptap ad SDK's banner view JtAdView; the real SDK is not available.
// The view asks for its ad when built; the listener hears on the main looper of a served ad, or of
// "no ad" once failNext is set.
package com.jumptap.adtag;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.jumptap.adtag.utils.JtException;

public class JtAdView extends FrameLayout {
	/** The next request answers "no ad" (then the switch clears). */
	public static boolean failNext = false;

	private JtAdViewListener listener;

	public JtAdView(Activity activity, JtAdWidgetSettings settings) throws JtException {
		super(activity);
		// The settings are ignored and no network request is made, whereas Jumptap builds its ad
		// request from them.
		final boolean served = !failNext;
		failNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (served)
					listener.onNewAd(JtAdView.this, 0, null);
				else
					listener.onNoAdFound(JtAdView.this, 0);
			}
		});
	}

	public void setAdViewListener(JtAdViewListener listener) {
		this.listener = listener;
	}
}
