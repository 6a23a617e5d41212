// Stand-in for the Smaato ad SDK's AdListenerInterface (banner callback); the real SDK is not available.
package com.smaato.soma;

public interface AdListenerInterface {
	void onReceiveAd(BannerView banner, BannerStatus status);
}
