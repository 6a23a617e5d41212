/*
 * Shows a Nexage banner and limits how long a request may go unanswered. handle() resets
 * callbackReceived, configures NexageAdManager with the DCN from param1, creates a NexageAdView
 * for param2, posts a ViewAdRunnable to place the view right away and schedules timeoutRunnable
 * after DELAY_TIME. nexageListener sets callbackReceived and detaches itself before reporting
 * success or failure to the base adapter, while the timeout rolls the layout over only if neither
 * callback arrived. adView and callbackReceived are shared by handle(), the listener and the
 * timeout.
 */
package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.nexage.android.NexageAdManager;
import com.nexage.android.NexageAdView;
import com.nexage.android.NexageBaseAdView;
import com.nexage.android.NexageListener;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.ViewAdRunnable;
import com.zaldaren.adhandler.obj.Adnetwork;

public class NexageAdapter extends AdHandlerAdapter
{
    /**
     * The latest view created by handle(); timeoutRunnable clears its listener.
     */
    private NexageAdView adView;
    private Handler mHandler = new Handler();

    public NexageAdapter( IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler handler )
    {
        super( adHandlerLayout, network, activity, handler );
    }

    @Override
    public void handle()
    {
    	// Reset at the start of each request so that a callback from an earlier request cannot
    	// cancel this request's timeout.
    	callbackReceived = false;
        IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
        if( adHandlerLayout == null )
        {
            Log.d( "main", "Nexage adHandlerLayout null" );
        }
        else
        {
            Activity activity = activityReference.get();
            if( activity == null )
            {
                Log.d( "main", "Nexage activity null" );
            }
            else
            {
                // These are static settings on NexageAdManager, applied before the view is
                // created.
                NexageAdManager.setDCN( network.param1 );
                NexageAdManager.setLogging( true );

                adView = new NexageAdView( network.param2, activity );
                
                int refreshRate = 30;
                if( AdHandlerData.admanager != null && AdHandlerData.admanager.getExtra() != null ) {
                	refreshRate = AdHandlerData.admanager.getExtra().refreshRate;
                }

                // The refresh rate is in seconds and the interval in milliseconds: a rate of 30
                // gives 30000.
                adView.setRefreshInterval( refreshRate * 1000 );
                adView.setBackgroundColor( Color.WHITE );
                adView.setListener( nexageListener );
                // The view is placed through mHandler before any ad has arrived.
                mHandler.post( new ViewAdRunnable( adHandlerLayout, adView, network, true ));
                // roll over if no ad callback arrived within the delay
                new Handler().postDelayed( timeoutRunnable, DELAY_TIME );
            }
            
        }
    }
    
    private boolean callbackReceived = false;
    /**
     * 15000 milliseconds, the 15 seconds the timeout waits.
     */
    private static final int DELAY_TIME =  15000;
    private Runnable timeoutRunnable = new Runnable()
    {
		@Override
		public void run() 
		{
			// If neither callback has set callbackReceived within 15 seconds, the listener is cleared and
			// the layout rolls over.
			if ( !callbackReceived )
			{
				adView.setListener( null );
				Log.d( "main", "Nexage failure" );
		        // The layout reference must hold an AdHandlerLayout here, or the cast fails.
		        AdHandlerLayout adHandlerLayout = (AdHandlerLayout)adHandlerLayoutReference.get();
		        if ( adHandlerLayout != null )
		        {
		            adHandlerLayout.rollover();
		        }
			}
		}
    };

    private NexageListener nexageListener = new NexageListener()
    {
        @Override
        public void onReceiveAd( NexageBaseAdView baseAdView )
        {
        	// Set first, so a timeout that runs afterwards does nothing.
        	callbackReceived = true;
        	NexageAdView adView = (NexageAdView) baseAdView;
        	adView.setListener( null );
            onReceiveNextAd(adView);
        }

        @Override
        public void onFailedToReceiveAd( NexageBaseAdView baseAdView )
        {
        	callbackReceived = true;
            ((NexageAdView)baseAdView).setListener( null );

            onFailedToReceiveNextAd();
        }

        // Display notifications need no action.
        @Override
        public void onDisplayAd( NexageBaseAdView baseAdView )
        {
        }
    };

	@Override
	public void prepareInterstitialAd() {
	}

	@Override
	public void showInterstitialAd() {
	}

}
