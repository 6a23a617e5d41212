/*
 * Plugs a video ad network's view into the ad handler's rotation. handle() builds and loads a
 * banner, and its listener passes the loaded view to onReceiveNextAd or reports
 * onFailedToReceiveNextAd. The layout and the activity are read through references that may
 * already be cleared. The full-screen path is separate: prepareInterstitialAd() loads
 * mInterstitial, its listener calls sendMessage() when ready, and showInterstitialAd() shows it
 * afterwards.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.transpera.sdk.android.videoad.TransperaAd;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * Ad Handler adapter class for the Transpera ad network: a banner in the rotation, or a full-screen ad.
 */
public class TransperaAdapter extends AdHandlerAdapter {

	/** The banner of the latest handle() call; closeAdapted() lets it go. */
	private TransperaAd mBanner = null;
	/** The full-screen ad that prepareInterstitialAd() loads and showInterstitialAd() shows. */
	private TransperaAd mInterstitial = null;

	public TransperaAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
		super(adHandlerLayout, network, activity, handler);
	}

	@Override
	public void handle() {
		// When the layout is gone, nothing is loaded and no result is reported. When only the
		// activity is gone, a failure is reported.
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
			Activity activity = activityReference.get();
			if (activity == null) {
				onFailedToReceiveNextAd();
				return;
			}
			// param1 is the application id
			mBanner = new TransperaAd(activity, network.param1);
			mBanner.setListener(bannerListener);
			mBanner.load();
		}
	}

	/**
	 * One listener serves every banner this adapter creates, and the ad argument tells which
	 * banner finished.
	 */
	private TransperaAd.Listener bannerListener = new TransperaAd.Listener() {
		@Override
		public void onAdReady(TransperaAd ad) {
			// Unhooked first, so one banner reports one result.
			ad.setListener(null);
			onReceiveNextAd(ad);
		}

		@Override
		public void onAdFailed(TransperaAd ad) {
			ad.setListener(null);
			onFailedToReceiveNextAd();
		}
	};

	@Override
	public void prepareInterstitialAd() {
		Activity activity = activityReference.get();
		if (activity == null)
			return;
		// Each call replaces mInterstitial, so showInterstitialAd shows the latest one. When the
		// activity is gone, nothing loads and no message follows.
		mInterstitial = new TransperaAd(activity, network.param1);
		mInterstitial.setListener(interstitialListener);
		mInterstitial.load();
	}

	private TransperaAd.Listener interstitialListener = new TransperaAd.Listener() {
		@Override
		public void onAdReady(TransperaAd ad) {
			// Tells the caller's handler that the ad can be shown.
			sendMessage();
		}

		@Override
		public void onAdFailed(TransperaAd ad) {
			// A failed full-screen ad only logs, and the handler gets no message.
			Log.d("main", "Transpera full-screen ad failed");
		}
	};

	@Override
	public void showInterstitialAd() {
		// Before any prepareInterstitialAd() call there is nothing to show, and nothing happens.
		if (mInterstitial != null)
			mInterstitial.show();
	}

	@Override
	protected void closeAdapted() {
		super.closeAdapted();
		if (mBanner == null)
			return;
		// Unhooking first means a late result from the closed banner reaches neither
		// onReceiveNextAd nor onFailedToReceiveNextAd.
		mBanner.setListener(null);
		// The banner leaves whatever ViewGroup holds it. A banner that was never added has no
		// parent and is simply dropped.
		ViewParent parent = mBanner.getParent();
		if (parent != null)
			((ViewGroup) parent).removeView(mBanner);
		mBanner = null;
	}
}
