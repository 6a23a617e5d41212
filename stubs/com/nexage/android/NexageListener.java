// Stand-in for the Nexage ad SDK's NexageListener (ad view callbacks); the real SDK is not available.
package com.nexage.android;

public interface NexageListener {
	void onReceiveAd(NexageBaseAdView adView);

	void onFailedToReceiveAd(NexageBaseAdView adView);

	void onDisplayAd(NexageBaseAdView adView);
}
