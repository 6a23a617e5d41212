// Stand-in for the Jumptap ad SDK's JtAdViewListener (banner callbacks); the real SDK is not available.
package com.jumptap.adtag;

public interface JtAdViewListener {
	void onNoAdFound(JtAdView adView, int siteId);

	void onNewAd(JtAdView adView, int siteId, String primaryImageURL);

	void onInterstitialDismissed(JtAdView adView, int siteId);

	void onFocusChange(JtAdView adView, int siteId, boolean hasFocus);

	void onAdError(JtAdView adView, int siteId, int errorCode);
}
