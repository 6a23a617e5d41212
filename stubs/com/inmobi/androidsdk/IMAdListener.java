// Stand-in for the InMobi ad SDK's IMAdListener (banner callbacks); the real SDK is not available.
package com.inmobi.androidsdk;

public interface IMAdListener {
	void onAdRequestCompleted(IMAdView adView);

	void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode);

	void onDismissAdScreen(IMAdView adView);

	void onShowAdScreen(IMAdView adView);

	void onLeaveApplication(IMAdView adView);
}
