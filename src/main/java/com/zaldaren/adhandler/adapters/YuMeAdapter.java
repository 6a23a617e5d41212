/*
 * Connects the YuMe SDK's ad view to the ad handler in two independent paths. For the rotation,
 * handle() creates a banner, and its listener unhooks itself and then calls onReceiveNextAd with
 * the view or onFailedToReceiveNextAd. For full-screen ads, prepareInterstitialAd() loads
 * mInterstitial, readiness is signalled through sendMessage(), and showInterstitialAd() displays
 * it later. Both paths read the activity from a reference that may be cleared.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.yume.android.sdk.YuMeAdView;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * Ad Handler adapter class for the YuMe video ad network: a banner in the rotation, or a full-screen ad.
 */
public class YuMeAdapter extends AdHandlerAdapter {

	/** The banner of the latest handle() call; closeAdapted() lets it go. */
	private YuMeAdView mBanner = null;
	/** The full-screen ad that prepareInterstitialAd() loads and showInterstitialAd() shows. */
	private YuMeAdView mInterstitial = null;

	public YuMeAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
		super(adHandlerLayout, network, activity, handler);
	}

	@Override
	public void handle() {
		// A cleared layout reference means no load and no callback. A cleared activity reference
		// reports a failure.
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
			Activity activity = activityReference.get();
			if (activity == null) {
				onFailedToReceiveNextAd();
				return;
			}
			// param1 is the application id
			mBanner = new YuMeAdView(activity, network.param1);
			mBanner.setListener(bannerListener);
			mBanner.load();
		}
	}

	/**
	 * Shared by all banners; the view passed in identifies the one that finished loading.
	 */
	private YuMeAdView.Listener bannerListener = new YuMeAdView.Listener() {
		@Override
		public void onAdReady(YuMeAdView ad) {
			// Unhooked first, so one banner reports one result.
			ad.setListener(null);
			onReceiveNextAd(ad);
		}

		@Override
		public void onAdFailed(YuMeAdView ad) {
			ad.setListener(null);
			onFailedToReceiveNextAd();
		}
	};

	@Override
	public void prepareInterstitialAd() {
		Activity activity = activityReference.get();
		if (activity == null)
			return;
		// Every call overwrites mInterstitial, so only the most recent one can be shown. A missing
		// activity means no load and no message.
		mInterstitial = new YuMeAdView(activity, network.param1);
		mInterstitial.setListener(interstitialListener);
		mInterstitial.load();
	}

	private YuMeAdView.Listener interstitialListener = new YuMeAdView.Listener() {
		@Override
		public void onAdReady(YuMeAdView ad) {
			// Tells the caller's handler that the ad can be shown.
			sendMessage();
		}

		@Override
		public void onAdFailed(YuMeAdView ad) {
			// Failure is only logged; no message reaches the handler.
			Log.d("main", "YuMe full-screen ad failed");
		}
	};

	@Override
	public void showInterstitialAd() {
		// Does nothing until prepareInterstitialAd() has created an ad.
		if (mInterstitial != null)
			mInterstitial.show();
	}

	@Override
	protected void closeAdapted() {
		super.closeAdapted();
		if (mBanner == null)
			return;
		// With the listener removed, a result that arrives after closing triggers no rotation
		// callback.
		mBanner.setListener(null);
		// A banner that was never attached has no parent and is just released.
		ViewParent parent = mBanner.getParent();
		if (parent != null)
			((ViewGroup) parent).removeView(mBanner);
		mBanner = null;
	}
}
