/*
 * Wraps one banner request per handle() call. handle builds a banner view from the network's
 * param1, adds keywords and, when the network asks for location, the cached fix, then loads. The
 * SDK listener reports back through the base class's onReceiveNextAd or onFailedToReceiveNextAd.
 * The interstitial methods do nothing, and closeAdapted detaches and destroys the last banner.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.zaldaren.ad.utils.LocationUtil;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * Ad Handler adapter class for the AdMob ad network.
 */
public class AdMobAdapter extends AdHandlerAdapter {

	/** The banner of the latest handle() call; closeAdapted() lets it go. */
	private AdView mBanner = null;

	public AdMobAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
		super(adHandlerLayout, network, activity, handler);
	}

	@Override
	public void handle() {
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		// With the layout gone, nothing is requested and nothing is reported; a gone activity
		// instead counts as a failure, so the rotation moves on.
		if (adHandlerLayout != null) {
			Activity activity = activityReference.get();
			if (activity == null) {
				onFailedToReceiveNextAd();
				return;
			}
			// param1 is the ad unit id
			mBanner = new AdView(activity, AdSize.BANNER, network.param1);
			AdRequest request = new AdRequest();
			if (network.keywords != null)
				request.addKeyword(network.keywords);
			// LocationUtil.init does nothing after its first run, so calling it per request
			// registers listeners only once; the fix may be null and is passed as it is.
			if (network.location == true) {
				LocationUtil.init(activity);
				request.setLocation(LocationUtil.getCurrentLocation());
			}
			mBanner.setAdListener(adListener);
			mBanner.loadAd(request);
		}
	}

	/**
	 * One listener instance serves every banner this adapter creates.
	 */
	private AdListener adListener = new AdListener() {
		@Override
		public void onReceiveAd(AdView ad) {
			// Unhooked first, so one banner reports one result.
			ad.setAdListener(null);
			onReceiveNextAd(ad);
		}

		@Override
		public void onFailedToReceiveAd(AdView ad, AdRequest.ErrorCode error) {
			ad.setAdListener(null);
			// A failed banner is destroyed here because it is never handed to the layout.
			ad.destroy();
			onFailedToReceiveNextAd();
		}
	};

	@Override
	public void prepareInterstitialAd() {
	}

	@Override
	public void showInterstitialAd() {
	}

	@Override
	protected void closeAdapted() {
		// The base cleanup runs first; then the banner leaves its parent before it is destroyed.
		super.closeAdapted();
		if (mBanner == null)
			return;
		// The banner may not have been added yet (its request is pending or failed), so the parent
		// can be null.
		ViewParent parent = mBanner.getParent();
		if (parent != null)
			((ViewGroup) parent).removeView(mBanner);
		mBanner.destroy();
		mBanner = null;
	}
}
