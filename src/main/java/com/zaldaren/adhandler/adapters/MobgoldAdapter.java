package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.sdk.mobgold.MobManager;
import com.android.sdk.mobgold.MobRequest;
import com.zaldaren.ad.utils.AdLog;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

/**
 * Ad Handler adapter class for MobGold Ad network.
 */
public class MobgoldAdapter extends AdHandlerAdapter {

	private MobRequest banner;
	
	/**
	 * Instantiates a new MobGold adapter.
	 *
	 * @param adHandlerLayout the Ad Handler Layout instance
	 * @param network the ad network
	 * @param activity the calling activity
	 * @param handler the calling handler
	 */
	@Deprecated
	public MobgoldAdapter(AdHandlerLayout adHandlerLayout, Adnetwork network,
			Activity activity, Handler handler) {
		// Takes the concrete AdHandlerLayout, not the interface the other adapters accept.
		super(adHandlerLayout, network, activity, handler);
	}
	
	/**
	 * Flow control main method.
	 */
	@Override
	public void handle() {
		//Set the Mobgold publisher ID param1
		MobManager.setPubId(network.param1);
		
		//get the AdHandlerLayout instance
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		// MobManager.setPubId has already run by this point, even when the references turn out to
		// be null.
		if(adHandlerLayout != null) {
			Activity activity = activityReference.get();
			if (activity != null) {
				//then create a MobRequest object using our activity
				banner = new MobRequest(activity); 
				//added layout params to our BannerAd
				banner.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 90));
				//set ad visibility
				banner.setVisibility(View.VISIBLE);
				//report the ad as received
				onReceiveAd(banner);
				
			}
		}
		
		
	}
	
	/**
	 * handle() calls this directly once the MobRequest is built, so success is reported without
	 * waiting for any network callback.
	 */
	public void onReceiveAd(MobRequest adView){
		Log.d("main", MobRequest.getAdText());
		AdLog.d(class_tag, "Network: MobGold success \n");
		AdHandlerData.addText("Network: MobGold success \n");
		adView.setVisibility(View.VISIBLE);
		onReceiveNextAd(adView);
	}
	
	/**
	 * Rolls over only if the layout is still alive.
	 */
	public void onFailedToReceiveAd(MobRequest adView){
		AdLog.d(class_tag, "Network: MobGold failure \n");
		AdHandlerData.addText("Network: MobGold failure \n");
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if(adHandlerLayout!=null){
			adHandlerLayout.rollover();
		}
	}

	@Override
	public void prepareInterstitialAd() {
	}

	@Override
	public void showInterstitialAd() {
	}

}
