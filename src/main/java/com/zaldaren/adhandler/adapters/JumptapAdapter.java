package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.jumptap.adtag.utils.JtException;
import com.zaldaren.ad.utils.AdLog;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.ViewAdRunnable;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * Ad Handler adapter class for Jumptap Ad network.
 */
public class JumptapAdapter extends AdHandlerAdapter implements JtAdViewListener {
	private Handler mHandler = new Handler();

	/**
	 * Instantiates a new Jumptap adapter.
	 *
	 * @param adHandlerLayout the Ad Handler Layout instance
	 * @param network the ad network
	 * @param activity the calling activity
	 * @param handler the calling handler
	 */
	public JumptapAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler) {
		super(adHandlerLayout, network, activity, handler);
	}

	/**
	 * Flow control main method.
	 */
	@Override
	public void handle() {

		// Both references are weak; if the layout or activity has been collected, handle()
		// requests no ad and does not roll over.
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if(adHandlerLayout != null) {
			Activity activity = activityReference.get();
			if (activity != null) {

                String pubID = "YOUR_PUBLISHER_ID";
                // The site id is the publisher id and network.param1 joined by an underscore.
                String appID = pubID+"_"+network.param1;


				//create specs using Jumptap factory object
				JtAdWidgetSettings settings = JtAdWidgetSettingsFactory.createWidgetSettings();

				settings.setPublisherId(pubID);
				settings.setSiteId(appID);
				settings.setSpotId(network.param2);
				settings.setShouldSendLocation(network.location);

				String packageName = activity.getPackageName();
                settings.setApplicationId(packageName);

				// If the package lookup throws, the version stays the empty string and is still
				// passed to the settings.
				String version = "";
				try {
					PackageInfo pInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
					version = pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
                settings.setApplicationVersion(version);

				try {
					JtAdView view = new JtAdView (activity, settings);
					view.setTag("Jumptap");
					view.setBackgroundColor(Color.TRANSPARENT);

					// set custom listener for ad view
					view.setAdViewListener (this);
					//immediately display main ad view
						try {
							// The view is attached by a ViewAdRunnable posted to this adapter's
							// own Handler, which is bound to the thread that built the adapter, so
							// the attach runs after handle() returns.
							mHandler.post(new ViewAdRunnable (adHandlerLayout, view, network, true));
						} catch (IllegalArgumentException e) {
							Log.e( "main", e.toString());
						}
				} catch (JtException e) {
					Log.e( "main", "Jumptap exception ", e);
					// A view that cannot be built moves the layout to the next network at once.
					adHandlerLayout.rollover();
				}
			}
		}
	}

	@Override
	public void prepareInterstitialAd() {
	}

	@Override
	public void showInterstitialAd() {
	}

	/* (non-Javadoc)
	 * @see com.jumptap.adtag.JtAdViewListener#onNoAdFound(com.jumptap.adtag.JtAdView, int)
	 */
	@Override
	public void onNoAdFound(JtAdView adView, int siteId) {

		// The listener is cleared first so further callbacks from this view are ignored, then the
		// failure is reported and the view is removed.
		adView.setAdViewListener(null);
		onFailedToReceiveNextAd();
		removePrePushView(adView);

	}

	/* (non-Javadoc)
	 * @see com.jumptap.adtag.JtAdViewListener#onNewAd(com.jumptap.adtag.JtAdView, int, java.lang.String)
	 */
	@Override
	public void onNewAd(JtAdView adView, int siteId, String primaryImageURL) {
		// The listener is cleared before reporting, so one view reports at most one result.
		adView.setAdViewListener(null);
		onReceiveNextAd(adView);

	}

	/* (non-Javadoc)
	 * @see com.jumptap.adtag.JtAdViewListener#onInterstitialDismissed(com.jumptap.adtag.JtAdView, int)
	 */
	@Override
	public void onInterstitialDismissed(JtAdView adView, int siteId) {
	}

	/* (non-Javadoc)
	 * @see com.jumptap.adtag.JtAdViewListener#onFocusChange(com.jumptap.adtag.JtAdView, int, boolean)
	 */
	@Override
	public void onFocusChange(JtAdView adView, int siteId, boolean hasFocus) {
	}

	/* (non-Javadoc)
	 * @see com.jumptap.adtag.JtAdViewListener#onAdError(com.jumptap.adtag.JtAdView, int, int)
	 */
	@Override
	public void onAdError(JtAdView adView, int siteId, int errorCode) {
		AdLog.d(class_tag, "Network: Jumptap ERROR \n");
		AdHandlerData.addText("Network: Jumptap ERROR \n");
		// An error is handled the same way as no ad found: listener cleared, failure reported,
		// view removed.
		this.onNoAdFound(adView, errorCode);
	}
}
