/*
 * handle sets up the SDK with the network's param1, builds a banner view and starts a request. The
 * listener reports the result once through the base class's onReceiveNextAd or
 * onFailedToReceiveNextAd. The interstitial methods do nothing, and closeAdapted detaches the last
 * banner and removes it from its parent.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * Ad Handler adapter class for the Greystripe ad network.
 */
public class GreystripeAdapter extends AdHandlerAdapter {

	/** The banner of the latest handle() call; closeAdapted() lets it go. */
	private BannerView mBanner = null;

	public GreystripeAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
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
			// The SDK is set up with param1, the application id, before a banner is built.
			GSSDK.initialize(activity, network.param1);
			mBanner = new BannerView(activity);
			mBanner.setListener(bannerListener);
			// refresh() starts the request; the result arrives through bannerListener.
			mBanner.refresh();
		}
	}

	/**
	 * One listener instance serves every banner this adapter creates.
	 */
	private BannerView.BannerListener bannerListener = new BannerView.BannerListener() {
		@Override
		public void onReceivedAd(BannerView view) {
			// Unhooked first, so one banner reports one result.
			view.setListener(null);
			onReceiveNextAd(view);
		}

		@Override
		public void onFailedToReceiveAd(BannerView view) {
			view.setListener(null);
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
		mBanner.setListener(null);
		ViewParent parent = mBanner.getParent();
		// The banner may never have been added, so the parent can be null.
		if (parent != null)
			((ViewGroup) parent).removeView(mBanner);
		mBanner = null;
	}
}
