package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

import java.util.Date;

/**
 *  Adapter for the InMobi ad network.
 */
public class InmobiAdapter extends AdHandlerAdapter {
	private IMAdRequest mAdRequest;

	public InmobiAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network,
			Activity activity, Handler h) {
		super(adHandlerLayout, network, activity, h);
	}

	/**
	 * This variant of adapter does essential job of handling and showing the new ad.
	 */
	@Override
	public void handle() {
		// If the layout or the activity is gone, no request is made and neither success nor
		// failure is ever reported.
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
			Activity activity = activityReference.get();
			if (activity != null) {
				// 15 is the 320x50 ad unit
				IMAdView imAdView = new IMAdView(activity,
						15, siteId());
				mAdRequest = new IMAdRequest();
				imAdView.setIMAdRequest(mAdRequest);
				imAdView.loadNewAd();
				final float scale = activity.getResources()
						.getDisplayMetrics().density;
				// Adding 0.5 rounds to the nearest pixel: at density 1.5 the view is 480 x 75.
				int widthPixels = (int) (320 * scale + 0.5f);
				int heightPixels = (int) (50 * scale + 0.5f);
				imAdView.setLayoutParams(new LinearLayout.LayoutParams(
						widthPixels, heightPixels));
				imAdView.setIMAdListener(mIMAdListener);
			}
		}
	}

	private IMAdListener mIMAdListener = new IMAdListener() {

		@Override
		public void onAdRequestCompleted(IMAdView adView) {
			// The listener is detached before reporting, so this view reports at most one result.
			adView.setIMAdListener(null);
			onReceiveNextAd(adView);
		}

		@Override
		public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
			// A failure lets the layout move on to another network through rollover().
			adView.setIMAdListener(null);
			onFailedToReceiveNextAd();
		}

		@Override
		public void onDismissAdScreen(IMAdView adView) {
			Log.i("", "InMobiAdActivity-> onDismissAdScreen, adView: " + adView);

		}

		@Override
		public void onShowAdScreen(IMAdView adView) {
			Log.i("", "InMobiAdActivity-> onShowAdScreen, adView: " + adView);

		}

		@Override
		public void onLeaveApplication(IMAdView adView) {
			Log.i("", "InMobiAdActivity-> onLeaveApplication, adView: " + adView);

		}
	};

	/**
	 * The site id comes from the network's first parameter.
	 */
	public String siteId() {
		return network.param1;
	}

	public boolean isLocationInquiryAllowed() {
		return network.location;
	}

	public boolean testMode() {
		return test;
	}

	public boolean isPublisherProvidingLocation() {
		return false;
	}

	public Location currentLocation() {
		return null;
	}

	public String postalCode() {
		return null;
	}

	public String areaCode() {
		return null;
	}

	public Date dateOfBirth() {
		return new Date();
	}

	public IMAdRequest.GenderType gender() {
		return IMAdRequest.GenderType.NONE;
	}

	public String keywords() {
		return network.keywords;
	}

	public String searchString() {
		return null;
	}

	public int income() {
		return -1;
	}

	public IMAdRequest.EducationType education() {
		return IMAdRequest.EducationType.Edu_None;
	}

	public IMAdRequest.EthnicityType ethnicity() {
		return IMAdRequest.EthnicityType.Eth_None;
	}

	public int age() {
		return -1;
	}

	public String interests() {
		return null;
	}

	/**
	 * Interstitials are not offered by this adapter; both calls do nothing.
	 */
	@Override
	public void prepareInterstitialAd() {
	}

	@Override
	public void showInterstitialAd() {
	}
}
