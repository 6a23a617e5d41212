/*
 * Requests Millennial Media banner and interstitial ads and reports the results to the base
 * adapter. handle() builds an MMAdView from the adapter's network settings, places it in a new
 * RelativeLayout, attaches bannerMMAdListener and calls for an ad; that listener passes the
 * returned view to onReceiveNextAd or reports a failure through onFailedToReceiveNextAd. The
 * interstitial path works in two steps: prepareInterstitialAd() creates or reuses interAdView and
 * calls sendMessage() once an ad is ready, either at once or from interstitialMMAdListener after
 * caching. showInterstitialAd() then displays interAdView, so prepareInterstitialAd() must have
 * created it first.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.millennialmedia.android.MMAdView;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.ad.utils.LocationUtil;

import java.util.Hashtable;

/**
 * Ad Handler adapter class for Millennial Media ad network.
 */
public class MMediaAdapter extends AdHandlerAdapter {
	/**
	 * Log tag for the banner listener's click, overlay and caching messages.
	 */
	private static String class_tag = MMediaAdapter.class.getName();
	
	/** The MMediaAdView view of this adapter's interstitial */
	private MMAdView interAdView = null;
	
	/**
	 * Instantiates a new Millennial Media adapter.
	 *
	 * @param adHandlerLayout the Ad Handler Layout instance
	 * @param network the ad network
	 * @param activity the calling activity
	 * @param handler the calling handler
	 */
	public MMediaAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network,	Activity activity, Handler handler) {
		super(adHandlerLayout, network, activity, handler);
	}

	/**
	 * Flow control main method.
	 */
	@Override
	public void handle() {		
		// If either the layout or the activity is no longer available, handle() returns without
		// requesting an ad and without rolling over.
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if(adHandlerLayout != null) {
			Activity activity = activityReference.get();
			if (activity != null) {
				try {
					// The meta map holds only the keywords, when there are any; the banner size,
					// 50 high and 320 wide, is added to it as strings.
					Hashtable<String, String> map = createMetaMap();
					map.put("height", Integer.toString(50));
					map.put("width", Integer.toString(320));
										
					// The refresh rate defaults to 30 and is replaced by the admanager's extra
					// refreshRate only when admanager has its config.
					int refreshRate = 30;
					if( AdHandlerData.admanager != null && AdHandlerData.admanager.getExtra() != null ) {
						refreshRate = AdHandlerData.admanager.getExtra().refreshRate;
					}
					
					MMAdView adview = new MMAdView(
							activity, 
							network.param1, 
							"MMBannerAdTop",
							refreshRate,
							map);

					// The banner listener compares against this id and ignores callbacks from any
					// view with another id, such as the interstitial, which uses 1897808290.
					adview.setId(1897808289);
					RelativeLayout rl = new RelativeLayout(activity);
					rl.addView(adview);
					
					// The listener is attached before callForAd() so that the result of the
					// request has a receiver.
					adview.setListener(bannerMMAdListener);
					
					// LocationUtil.init() runs before getCurrentLocation(), and only when the
					// network allows location.
					if( network.location == true ){
						LocationUtil.init( activity );
						adview.updateUserLocation(LocationUtil.getCurrentLocation());
					}
						
					adview.callForAd();
					

					
					adview.setHorizontalScrollBarEnabled(false);
					adview.setVerticalScrollBarEnabled(false);
				} catch (IllegalArgumentException e) {
					// Only IllegalArgumentException leads to a rollover; any other exception
					// leaves handle().
					adHandlerLayout.rollover();
				}
			}
		}
	}


	/**
	 * Only MMAdReturned and MMAdFailed act, and each first removes the listener so a view reports
	 * to the adapter at most once; the other callbacks only log.
	 */
	private MMAdView.MMAdListener bannerMMAdListener = new MMAdView.MMAdListener() {

        public void MMAdReturned(MMAdView adview) {
        	if(adview.getId() == 1897808289) {
        		adview.setListener(null);
				// The view is made visible before it is handed to onReceiveNextAd.
				adview.setVisibility(View.VISIBLE);
	            onReceiveNextAd(adview);
	        }
        }

        public void MMAdFailed(MMAdView adview) {
        	if(adview.getId() == 1897808289) {
        		adview.setListener(null);
        		onFailedToReceiveNextAd();
        	}
        }
        
        public void MMAdClickedToOverlay(MMAdView adview) {
        	Log.i(class_tag, "Millennial Ad (" + adview.getId() + ") Clicked to overlay");
        }
        
        public void MMAdOverlayLaunched(MMAdView adview) {
        	Log.i(class_tag, "Millennial Ad (" + adview.getId() + ") Overlay Launched");
        }
        
        public void MMAdClickedToNewBrowser(MMAdView adview) {
        	Log.i(class_tag, "Millennial Ad (" + adview.getId() + ") clicked, new browser launched");
        }
        
        public void MMAdRequestIsCaching(MMAdView adview) {
        	Log.i(class_tag, "Millennial Ad (" + adview.getId() + ") caching request");
        }
        
        public void MMAdCachingCompleted(MMAdView adview, boolean success) {
        	Log.i(class_tag, "Millennial Ad (" + adview.getId() + ") caching completed successfully: " + success);
        }
    
    };


	/**
	 * A new Hashtable is built on each call; keywords are added only when non-null because
	 * Hashtable.put throws NullPointerException on a null value.
	 */
	private Hashtable<String, String> createMetaMap() {
		Hashtable<String, String> map = new Hashtable<String, String>();
		if( network.keywords != null ) {
			map.put("keywords", network.keywords);
		}
		
		return map;
	}

	@Override
	public void prepareInterstitialAd() {
		// Without a live activity, or later without AdHandlerData.admanager, nothing is prepared
		// and sendMessage() is never called.
		Activity activity = activityReference.get();
		if (activity == null)  return;
		
		Hashtable<String, String> map = new Hashtable<String, String>();
		if( network.keywords != null ) {
		    map.put("keywords", network.keywords);
		}
		
		if( AdHandlerData.admanager != null && activity != null ) {
			
			// interAdView belongs to this adapter, so it is created once with this adapter's
			// param1, activity and listener; later calls reuse it.
			if( interAdView == null ) {
				// The interstitial uses the "MMFullScreenAdTransition" placement and the same
				// keyword map as the banner.
				interAdView = new MMAdView(
						activity, 
						network.param1, 
						"MMFullScreenAdTransition", 
						true, 
						createMetaMap() );
				
				interAdView.setId(1897808290);		
				interAdView.setListener(interstitialMMAdListener);
			}
			
			// When check() reports an ad is already available, the message is sent at once;
			// otherwise fetch() starts loading and MMAdCachingCompleted sends it later.
			if( interAdView.check() ) {
				sendMessage();
			} else {
				interAdView.fetch();
			}			
		} 
	}

	private MMAdView.MMAdListener interstitialMMAdListener = new MMAdView.MMAdListener() {
        public void MMAdFailed(MMAdView adview) {
        }

        
        public void MMAdReturned(MMAdView adview) {
        }
        
        public void MMAdClickedToOverlay(MMAdView adview) {

        }
        
        public void MMAdOverlayLaunched(MMAdView adview) {

        }
        
        public void MMAdRequestIsCaching(MMAdView adview) {

        }
        
        public void MMAdCachingCompleted(MMAdView adview, boolean success) {

        	// The message is sent whatever the value of success.
        	sendMessage();
        }
        
    };
    
	@Override
	public void showInterstitialAd() {
		// Relies on interAdView having been created by prepareInterstitialAd().
		interAdView.display();
	}	
}
