// Stand-in for the YuMe video ad SDK's ad view (a video ad, in a banner or full screen); the real SDK is not available.
// A requested ad answers the listener on the main looper as a served ad, or as "no ad" once failNext is set.
package com.yume.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YuMeAdView extends FrameLayout {
	/** The next request answers "no ad" (then the switch clears). */
	public static boolean failNext = false;

	private final Activity activity;
	private Listener listener;
	private boolean loaded;

	public interface Listener {
		void onAdReady(YuMeAdView ad);

		void onAdFailed(YuMeAdView ad);
	}

	public YuMeAdView(Activity activity, String appId) {
		super(activity);
		this.activity = activity;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void load() {
		final boolean served = !failNext;
		failNext = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = served;
				if (listener == null)
					return;
				if (served)
					listener.onAdReady(YuMeAdView.this);
				else
					listener.onAdFailed(YuMeAdView.this);
			}
		});
	}

	/** Shows the loaded ad over the whole activity. */
	public void show() {
		if (loaded && getParent() == null)
			activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
