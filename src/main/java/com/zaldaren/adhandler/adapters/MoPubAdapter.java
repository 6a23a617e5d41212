/*
 * Loads one MoPub banner at a time and reports the result to the base adapter. handle() creates a
 * new MoPubView in mBanner, sets its ad unit from param1 and, when configured, its location and
 * keywords, registers both listeners, turns off auto-refresh and starts loading. The loaded
 * listener detaches both listeners and passes the banner to onReceiveNextAd; the failed listener
 * also destroys the banner and reports the failure. closeAdapted() works on mBanner, so it expects
 * handle() to have created one.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.mopub.mobileads.MoPubView;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.ad.utils.LocationUtil;

public class MoPubAdapter extends AdHandlerAdapter
{
	/**
	 * Replaced on each handle() call; closeAdapted() only reaches the most recent banner.
	 */
	MoPubView mBanner = null;

	public MoPubAdapter( IAdHandlerLayout adHandlerLayout, Adnetwork network,
			Activity activity, Handler handler) 
	{
		super(adHandlerLayout, network, activity, handler);
	}

	@Override
	public void handle() 
	{
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		// A missing layout or activity is only logged; no ad is requested and nothing rolls over.
		if ( adHandlerLayout == null )
		{
			Log.d( "main", "MoPub adHandlerLayout null" );
		} else 
		{
			Activity activity = activityReference.get();
			if ( activity == null )
			{
				Log.d( "main", "MoPub activity null" );
			} else 
			{
				mBanner = new MoPubView( activity );
				mBanner.setAdUnitId( network.param1 );
				
				if ( network.location == true )
				{
					LocationUtil.init( activity );
					mBanner.setLocation( LocationUtil.getCurrentLocation());
				} 				
								
				mBanner.setOnAdFailedListener( onAdFailedListener );
				mBanner.setOnAdLoadedListener( onAdLoadedListener );

				if( network.keywords != null )
					mBanner.setKeywords( network.keywords );

				// With auto-refresh off, the banner does not reload by itself after loadAd().
				mBanner.setAutorefreshEnabled( false );
				mBanner.loadAd();
			}
		}
	}
	
	private MoPubView.OnAdLoadedListener onAdLoadedListener = 
		new MoPubView.OnAdLoadedListener()  
	{
		@Override
		public void OnAdLoaded( MoPubView banner ) 
		{
			// Both listeners are cleared before reporting, so a banner reports a load at most
			// once.
			banner.setOnAdFailedListener( null );
			banner.setOnAdLoadedListener( null );
			onReceiveNextAd( banner );
		}
	};
	
	private MoPubView.OnAdFailedListener onAdFailedListener =
		new MoPubView.OnAdFailedListener()
	{	
		@Override
		public void OnAdFailed( MoPubView banner ) 
		{
			banner.setOnAdFailedListener( null );
			banner.setOnAdLoadedListener( null );
			// The failed banner is destroyed before the failure is reported, since it will not be
			// shown.
			banner.destroy();
			onFailedToReceiveNextAd();
		}
	};

	@Override
	public void prepareInterstitialAd() 
	{
		
	}

	@Override
	public void showInterstitialAd() 
	{
		
	}
	
	@Override
	protected void closeAdapted() 
	{
		super.closeAdapted();
		mBanner.setOnAdFailedListener( null );
		mBanner.setOnAdLoadedListener( null );
		// The banner is taken out of any parent view before destroy(), because after a load it may
		// have been attached to a layout.
		ViewParent parent = mBanner.getParent();
		if ( parent != null ) 
		{
			( ( ViewGroup )parent ).removeView( mBanner );
		}

		mBanner.destroy();
	}
}
