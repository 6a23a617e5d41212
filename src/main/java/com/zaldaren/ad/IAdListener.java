/*
 * Two callbacks, one per outcome; each is passed the AdLayout that made the request.
 */
package com.zaldaren.ad;

/**
 * Told by AdLayout whether its ad request brought an ad.
 */
public interface IAdListener {

	public void onReceivedAd(AdLayout adView);

	public void onFailedToReceiveAd(AdLayout adView);
}
