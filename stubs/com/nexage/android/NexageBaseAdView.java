// Stand-in for the Nexage ad SDK's NexageBaseAdView (base of its ad views); the real SDK is not available.
package com.nexage.android;

import android.content.Context;
import android.widget.FrameLayout;

public class NexageBaseAdView extends FrameLayout {
	public NexageBaseAdView(Context context) {
		super(context);
	}
}
