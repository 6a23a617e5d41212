// Stand-in for the AdMob ad SDK's AdListener (banner callbacks); the real SDK is not available.
package com.google.ads;

public interface AdListener {
	void onReceiveAd(AdView ad);

	void onFailedToReceiveAd(AdView ad, AdRequest.ErrorCode error);
}
