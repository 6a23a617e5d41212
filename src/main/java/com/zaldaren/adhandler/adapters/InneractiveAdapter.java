/*
 * handle builds an ad view from the network's param1, adds keywords and, when the network asks for
 * location, the cached fix, then loads. The listener reports the result once through the base
 * class's onReceiveNextAd or onFailedToReceiveNextAd. The interstitial methods do nothing, and
 * closeAdapted detaches the last banner and removes it from its parent.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.inneractive.api.ads.InneractiveAd;
import com.zaldaren.ad.utils.LocationUtil;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * Ad Handler adapter class for the Inneractive ad network.
 */
public class InneractiveAdapter extends AdHandlerAdapter {

	/** The banner of the latest handle() call; closeAdapted() lets it go. */
	private InneractiveAd mBanner = null;

	public InneractiveAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
		super(adHandlerLayout, network, activity, handler);
	}

	@Override
	public void handle() {
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		// With the layout gone, nothing is requested or reported; a gone activity counts as a
		// failure, so the rotation moves on.
		if (adHandlerLayout != null) {
			Activity activity = activityReference.get();
			if (activity == null) {
				onFailedToReceiveNextAd();
				return;
			}
			// param1 is the application id
			mBanner = new InneractiveAd(activity, network.param1);
			if (network.keywords != null)
				mBanner.setKeywords(network.keywords);
			// LocationUtil.init does nothing after its first run; the fix may be null and is
			// passed as it is.
			if (network.location == true) {
				LocationUtil.init(activity);
				mBanner.setLocation(LocationUtil.getCurrentLocation());
			}
			mBanner.setInneractiveListener(adListener);
			mBanner.loadAd();
		}
	}

	/**
	 * One listener instance serves every banner this adapter creates.
	 */
	private InneractiveAd.InneractiveAdListener adListener = new InneractiveAd.InneractiveAdListener() {
		@Override
		public void onIaAdReceived(InneractiveAd ad) {
			// Unhooked first, so one banner reports one result.
			ad.setInneractiveListener(null);
			onReceiveNextAd(ad);
		}

		@Override
		public void onIaAdFailed(InneractiveAd ad) {
			ad.setInneractiveListener(null);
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
		super.closeAdapted();
		if (mBanner == null)
			return;
		// The listener is detached first, so a result still pending after close cannot reach the
		// rotation.
		mBanner.setInneractiveListener(null);
		ViewParent parent = mBanner.getParent();
		// The banner may never have been added, so the parent can be null.
		if (parent != null)
			((ViewGroup) parent).removeView(mBanner);
		mBanner = null;
	}
}
