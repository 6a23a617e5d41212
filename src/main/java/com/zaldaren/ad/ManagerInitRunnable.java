package com.zaldaren.ad;

import android.app.Activity;

import com.zaldaren.ad.utils.AdUtils;
import com.zaldaren.adhandler.AdHandlerData;

import java.lang.ref.WeakReference;

/**
 * Creates the AdManager for an AdLayout, sized to the banner dimensions of the layout's activity
 * and keyed by the device's Android ID, then copies the layout's user agent into it. The layout is
 * held weakly and the activity is reached through the layout's weak reference. run therefore does
 * nothing once either has been collected. It also does nothing if the layout already has a
 * manager, so running it again has no effect.
 */
public class ManagerInitRunnable implements Runnable {

	private String userID, appID, platformID, appVersion;
	private int textColor, order;
	private boolean testMode;
	
	private WeakReference<AdLayout> adLayoutReference;
	
	public ManagerInitRunnable(AdLayout adLayout, String userID, String appID, String platformID, String appVersion, int textColor, int order, boolean testMode) {
		this.adLayoutReference = new WeakReference<AdLayout>(adLayout);		
		this.userID = userID;
		this.appID = appID;
		this.platformID = platformID;
		this.appVersion = appVersion;
		this.textColor = textColor; 
		this.order = order;
		this.testMode = testMode;
		
	}
	
	public void run() {	
		AdLayout adLayout = adLayoutReference.get();
		if (adLayout != null) {
			Activity activity = adLayout.getActivityReference().get();
			if (activity != null && adLayout.getAdManager() == null) {
				adLayout.setAdManager(new AdManager(AdUtils.getAndroidID(activity),userID,appID,platformID,AdHandlerData.getBannerWidth(activity),
					AdHandlerData.getBannerHeight(activity),appVersion,textColor,order,testMode));		           
				// Set right after creation because getAd sends this value as the User-Agent
				// header.
				adLayout.getAdManager().setUserAgent(adLayout.getUserAgent());
			}
		}
	}
}
