/*
 * Uses one SDK view class in two ways, both with param1 as the application id. handle loads a
 * banner whose result feeds the rotation through the base class's onReceiveNextAd or
 * onFailedToReceiveNextAd. prepareInterstitialAd loads a second view whose success only calls
 * sendMessage, after which the caller can use showInterstitialAd. closeAdapted detaches only the
 * banner; the full-screen view stays in mInterstitial.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.applovin.adview.AppLovinAdView;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * Ad Handler adapter class for the AppLovin ad network: a banner in the rotation, or a full-screen ad.
 */
public class ApplovinAdapter extends AdHandlerAdapter {

	/** The banner of the latest handle() call; closeAdapted() lets it go. */
	private AppLovinAdView mBanner = null;
	/** The full-screen ad that prepareInterstitialAd() loads and showInterstitialAd() shows. */
	private AppLovinAdView mInterstitial = null;

	public ApplovinAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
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
			mBanner = new AppLovinAdView(activity, network.param1);
			mBanner.setAdLoadListener(bannerListener);
			mBanner.loadNextAd();
		}
	}

	/**
	 * One listener instance serves every banner this adapter creates.
	 */
	private AppLovinAdView.AdLoadListener bannerListener = new AppLovinAdView.AdLoadListener() {
		@Override
		public void adReceived(AppLovinAdView ad) {
			// Unhooked first, so one banner reports one result.
			ad.setAdLoadListener(null);
			onReceiveNextAd(ad);
		}

		@Override
		public void failedToReceiveAd(AppLovinAdView ad) {
			ad.setAdLoadListener(null);
			// Nothing is destroyed on failure; the view was never added to a parent.
			onFailedToReceiveNextAd();
		}
	};

	@Override
	public void prepareInterstitialAd() {
		// Without a live activity nothing loads and no message is sent, so the caller's handler
		// never hears back.
		Activity activity = activityReference.get();
		if (activity == null)
			return;
		mInterstitial = new AppLovinAdView(activity, network.param1);
		mInterstitial.setAdLoadListener(interstitialListener);
		mInterstitial.loadNextAd();
	}

	/**
	 * Kept apart from bannerListener, so a full-screen result never reaches the rotation.
	 */
	private AppLovinAdView.AdLoadListener interstitialListener = new AppLovinAdView.AdLoadListener() {
		@Override
		public void adReceived(AppLovinAdView ad) {
			// Tells the caller's handler that the ad can be shown.
			sendMessage();
		}

		@Override
		public void failedToReceiveAd(AppLovinAdView ad) {
			// A failure is only logged; the listener stays attached and the handler gets no
			// message.
			Log.d("main", "AppLovin full-screen ad failed");
		}
	};

	@Override
	public void showInterstitialAd() {
		// mInterstitial is null only when prepareInterstitialAd never ran or had no activity;
		// otherwise show() is called whether or not the load has finished.
		if (mInterstitial != null)
			mInterstitial.show();
	}

	@Override
	protected void closeAdapted() {
		super.closeAdapted();
		if (mBanner == null)
			return;
		// The listener is detached first, so a late result from the dropped banner cannot reach
		// the rotation.
		mBanner.setAdLoadListener(null);
		ViewParent parent = mBanner.getParent();
		if (parent != null)
			((ViewGroup) parent).removeView(mBanner);
		mBanner = null;
	}
}
