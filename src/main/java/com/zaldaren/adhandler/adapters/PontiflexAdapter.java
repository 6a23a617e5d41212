/*
 * Gets banner and full-screen ads each from its own manager made by AdManager.createInstance, with
 * param1 as the application id. The banner listener works through the mBannerManager field, not an
 * argument, so it acts on the manager of the latest handle() call. The loaded view is kept in
 * mBanner so closeAdapted can remove it from its parent. A full-screen success only calls
 * sendMessage; showInterstitialAd then asks that manager to show.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.pontiflex.mobile.webview.sdk.AdManager;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * Ad Handler adapter class for the Pontiflex ad network: a banner in the rotation, or a full-screen ad.
 */
public class PontiflexAdapter extends AdHandlerAdapter {

	/** The manager of the latest handle() call and the banner it served; closeAdapted() lets them go. */
	private AdManager mBannerManager = null;
	/**
	 * The view the banner manager delivered; null until a banner loads.
	 */
	private ViewGroup mBanner = null;
	/** The manager that prepareInterstitialAd() loads and showInterstitialAd() shows. */
	private AdManager mInterstitialManager = null;

	public PontiflexAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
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
			mBannerManager = AdManager.createInstance(activity);
			mBannerManager.setAppId(network.param1);
			mBannerManager.setListener(bannerListener);
			mBannerManager.loadAd();
		}
	}

	private AdManager.AdListener bannerListener = new AdManager.AdListener() {
		@Override
		public void onAdLoaded(ViewGroup ad) {
			// Unhooked first, so one request reports one result.
			mBannerManager.setListener(null);
			// Kept because the listener gets the view only here, and closeAdapted needs it to
			// reach the parent.
			mBanner = ad;
			onReceiveNextAd(ad);
		}

		@Override
		public void onAdFailed() {
			// On failure there is no view to keep, so mBanner stays as it was.
			mBannerManager.setListener(null);
			onFailedToReceiveNextAd();
		}
	};

	@Override
	public void prepareInterstitialAd() {
		Activity activity = activityReference.get();
		// Without a live activity nothing loads and the handler never gets a message.
		if (activity == null)
			return;
		mInterstitialManager = AdManager.createInstance(activity);
		mInterstitialManager.setAppId(network.param1);
		mInterstitialManager.setListener(interstitialListener);
		mInterstitialManager.loadAd();
	}

	private AdManager.AdListener interstitialListener = new AdManager.AdListener() {
		@Override
		public void onAdLoaded(ViewGroup ad) {
			// Tells the caller's handler that the ad can be shown.
			sendMessage();
		}

		@Override
		public void onAdFailed() {
			// A failure is only logged; the handler gets no message.
			Log.d("main", "Pontiflex full-screen ad failed");
		}
	};

	@Override
	public void showInterstitialAd() {
		// mInterstitialManager is null only when prepareInterstitialAd never ran or had no
		// activity; otherwise showAd() is called whether or not the load has finished.
		if (mInterstitialManager != null)
			mInterstitialManager.showAd();
	}

	@Override
	protected void closeAdapted() {
		super.closeAdapted();
		// Returns early when handle() never built a manager, leaving mBanner and the full-screen
		// manager as they are.
		if (mBannerManager == null)
			return;
		// The listener is detached first, so a late result cannot reach the rotation after close.
		mBannerManager.setListener(null);
		mBannerManager = null;
		// The view may never have loaded or been added, so both it and its parent can be null.
		if (mBanner != null && mBanner.getParent() != null)
			((ViewGroup) mBanner.getParent()).removeView(mBanner);
		mBanner = null;
	}
}
