/*
 * Shows a banner from the in-house AdLayout view and reports the outcome to the base adapter. The
 * constructor sets the library version, and handle() collects the banner size and colours from
 * AdHandlerData, the app and user details from admanager and the order and location flag from the
 * network, then builds zaldarenAd, gives it the layout as its container and registers this adapter
 * as its listener. onFailedToReceiveAd and onReceivedAd write diagnostic text to AdHandlerData,
 * detach the listener and then either roll the layout over or pass the view with a FAKE_ID entry
 * to onReceiveNextAd.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaldaren.ad.AdLayout;
import com.zaldaren.ad.IAdListener;
import com.zaldaren.ad.utils.AdUtils;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

import java.util.HashMap;

/**
 * Ad Handler adapter class for {@link AdLayout ZALDAREN} ad network.
 */
public class ZaldarenAdapter extends AdHandlerAdapter implements IAdListener {

	/**
	 * Created by handle(); both callbacks clear its listener, so they expect handle() to have
	 * built it.
	 */
	private AdLayout zaldarenAd;
	
	/**
	 * Instantiates a new {@link AdLayout ZALDAREN} adapter.
	 *
	 * @param adHandlerLayout the Ad Handler Layout instance
	 * @param network the ad network
	 * @param activity the calling activity
	 * @param handler the calling handler
	 */
	public ZaldarenAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
		super(adHandlerLayout, network, activity, handler);
		
		// Run in the constructor so the version is set before handle() builds any AdLayout.
		setZaldarenAdVersion();
	}
	
	private void setZaldarenAdVersion() {
		AdUtils.setLibVersion( "1.1.5" );
	}

	/**
	 * Flow control main method.
	 */
	@Override
	public void handle() {
		
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null) {
			final Activity activity = activityReference.get();
			if (activity != null) {
				try {					
					// Width and height depend on the activity, while the colours come from
					// AdHandlerData alone.
					int width = AdHandlerData.getBannerWidth(activity);					
					int height = AdHandlerData.getBannerHeight(activity);					
					int bgColor = AdHandlerData.getBackgroundColor();
					int textColor = AdHandlerData.getTextColor();
					int order = network.order;
					// Before fetchConfig has made admanager there is no app to ask for: the next
					// network is asked, as after a failed construction.
					if (AdHandlerData.admanager == null) {
						adHandlerLayout.rollover();
						return;
					}
					// admanager is read only after the null check above.
					int age = AdHandlerData.admanager.getAge();
					String app = AdHandlerData.admanager.getName();
					String platform = AdHandlerData.admanager.getPlatform();
					// The user id is always the fixed string "0".
					String userId = "0";
					String gender = AdHandlerData.admanager.getGender().getGenderString();
					boolean location = network.location;
					boolean testMode = false;
					// Test mode stays off unless admanager has an extra config.
					if( AdHandlerData.admanager.getExtra() != null ) {
						testMode = AdHandlerData.admanager.getExtra().testMode;
					}
					zaldarenAd = new AdLayout(
							activity,
							app, 
							platform, 
							userId,
							width,
							height,
							bgColor,
							textColor,
							order, 
							age, 
							gender,
							location,
							testMode
							);
					// The layout is one pixel larger than the banner each way: a 320 by 50 banner
					// gets 321 by 51.
					zaldarenAd.setLayoutParams(new RelativeLayout.LayoutParams(width + 1, height + 1));
					// The Ad Handler layout must be a ViewGroup for this cast to succeed.
					zaldarenAd.setAdContainer((ViewGroup)adHandlerLayout);
				} catch (IllegalArgumentException e) {
					adHandlerLayout.rollover();
					// Returning here keeps setAdListener from running when the view could not be
					// built.
					return;
				}
				Log.d( "main", "ZALDAREN SHOW" );
				zaldarenAd.setAdListener(this);
			}
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.zaldaren.ad.IAdListener#onFailedToReceiveAd(com.zaldaren.ad.AdLayout)
	 */
	@Override
	public void onFailedToReceiveAd(AdLayout adView) {

		AdHandlerData.addText("Network: ZALDAREN Server failure ----------\n\n");
		AdHandlerData.addText("User Agent: " + adView.getUserAgent() + "\n\n");
		AdHandlerData.addText("Response URL: " + adView.getResponseUrl() + "\n\n");
		// The listener is cleared on the zaldarenAd field, not on the adView argument, before the
		// rollover.
		zaldarenAd.setAdListener(null);
		AdHandlerLayout adHandlerLayout = (AdHandlerLayout)adHandlerLayoutReference.get();
		if(adHandlerLayout!=null){
			adHandlerLayout.rollover();
		}
	}
	
	@Override
	public void prepareInterstitialAd() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.zaldaren.ad.IAdListener#onReceivedAd(com.zaldaren.ad.AdLayout)
	 */
	@Override
	public void onReceivedAd(AdLayout adView) {
		AdHandlerData.addText("User Agent: " + adView.getUserAgent() + "\n\n");
		AdHandlerData.addText("Response URL: " + adView.getResponseUrl() + "\n\n");
		AdHandlerData.addText("Log  ZALDAREN Server: " + adView.getZaldarenAd() + "\n\n");
		zaldarenAd.setAdListener(null);
		adView.setVisibility(View.VISIBLE);
		// The extras map carries the view's getFakeNetwork() value under "FAKE_ID" to the
		// two-argument onReceiveNextAd.
		HashMap<String,String> hm = new HashMap<String,String>();
		hm.put("FAKE_ID", adView.getFakeNetwork());
		onReceiveNextAd(adView, hm);
	}

	@Override
	public void showInterstitialAd() {
	}

}
