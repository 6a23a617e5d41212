/*
 * handle builds a banner view for the zone in param1 and loads it. The download callback reports
 * the result once through the base class's onReceiveNextAd or onFailedToReceiveNextAd. The
 * interstitial methods do nothing, and closeAdapted detaches the last banner and removes it from
 * its parent.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tapit.adview.AdView;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * Ad Handler adapter class for the TapIt ad network.
 */
public class TapItAdapter extends AdHandlerAdapter {

	/** The banner of the latest handle() call; closeAdapted() lets it go. */
	private AdView mBanner = null;

	public TapItAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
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
			// param1 is the zone id
			mBanner = new AdView(activity, network.param1);
			mBanner.setOnAdDownload(onAdDownload);
			mBanner.loadAd();
		}
	}

	/**
	 * One callback instance serves every banner; end() counts as success, and error() counts as a
	 * failure whatever its message.
	 */
	private AdView.OnAdDownload onAdDownload = new AdView.OnAdDownload() {
		@Override
		public void end(AdView adView) {
			// Unhooked first, so one banner reports one result.
			adView.setOnAdDownload(null);
			onReceiveNextAd(adView);
		}

		@Override
		public void error(AdView adView, String error) {
			adView.setOnAdDownload(null);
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
		// The callback is detached first, so a download still pending after close cannot reach the
		// rotation.
		mBanner.setOnAdDownload(null);
		ViewParent parent = mBanner.getParent();
		// The banner may never have been added, so the parent can be null.
		if (parent != null)
			((ViewGroup) parent).removeView(mBanner);
		mBanner = null;
	}
}
