/*
 * handle builds a banner view, sets its publisher and ad space ids from param1 and param2, and
 * starts an asynchronous load. A single callback reports both outcomes and passes them once to the
 * base class's onReceiveNextAd or onFailedToReceiveNextAd. The interstitial methods do nothing,
 * and closeAdapted detaches the last banner and removes it from its parent.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStatus;
import com.smaato.soma.BannerView;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * Ad Handler adapter class for the Smaato ad network.
 */
public class SmaatoAdapter extends AdHandlerAdapter {

	/** The banner of the latest handle() call; closeAdapted() lets it go. */
	private BannerView mBanner = null;

	public SmaatoAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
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
			mBanner = new BannerView(activity);
			// param1 is the publisher id and param2 the ad space id, both numbers; a bad one
			// throws, and the layout rolls over.
			mBanner.setPublisherId(Long.parseLong(network.param1));
			mBanner.setAdspaceId(Long.parseLong(network.param2));
			mBanner.setAdListener(adListener);
			mBanner.asyncLoadNewBanner();
		}
	}

	/**
	 * One callback covers both outcomes: status SUCCESS hands the view to onReceiveNextAd, and any
	 * other status counts as a failure.
	 */
	private AdListenerInterface adListener = new AdListenerInterface() {
		@Override
		public void onReceiveAd(BannerView banner, BannerStatus status) {
			// Unhooked first, so one banner reports one result.
			banner.setAdListener(null);
			if (status == BannerStatus.SUCCESS)
				onReceiveNextAd(banner);
			else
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
		mBanner.setAdListener(null);
		ViewParent parent = mBanner.getParent();
		// The banner may never have been added, so the parent can be null.
		if (parent != null)
			((ViewGroup) parent).removeView(mBanner);
		mBanner = null;
	}
}
