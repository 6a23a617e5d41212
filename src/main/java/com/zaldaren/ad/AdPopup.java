/*
 * Shows a modal dialog holding a shared ad banner plus two text actions, one opening a market
 * search and one closing the dialog. The banner and its container are static, so one
 * MyAdHandlerLayout is reused across dialogs and moved into this dialog's Ad container in onStart
 * when needed. Losing window focus, pressing Back or tapping skip all go through closePopup.
 * closePopup hides the banner and cancels the dialog. A focus loss that follows a tap on the
 * banner also calls AdBanner.setAdPopupDelay.
 */
package com.zaldaren.ad;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldaren.pvnzoomfree.R;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.pvnzoomfree.activities.MainActivity;

public class AdPopup extends Dialog {

	private Context mContext;
	
	public static RelativeLayout adContainer = null;
	public static MyAdHandlerLayout banner = null;
	/**
	 * Only logged and reset here; the focus check reads the banner's own touch_up flag instead.
	 */
	private boolean touch_up = false;
	
	public AdPopup(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.ad_popup);
        Log.i("", "AdPopup onCreate");
		mContext = context;
		TextView getFull = (TextView)findViewById(com.zaldaren.pvnzoomfree.R.id.AdPopup_getfullversion); 
		getFull.setOnClickListener(new View.OnClickListener() {	
            @Override
            public void onClick(View v) {
                            	
            	Uri uriMarket = Uri.parse("market://search?q=pname:com.zaldaren.pvn");
                
    			Intent intentMarket =new Intent(Intent.ACTION_VIEW).setData(uriMarket);
    		    
    			// Launched through MainActivity.activity; if no app handles the market URI the
    			// exception is swallowed and nothing happens.
    			try {
    				MainActivity.activity.startActivity(intentMarket);
    				
    			} catch (ActivityNotFoundException e) {
    				
    			}
            }
        });
		TextView skip = (TextView)findViewById(com.zaldaren.pvnzoomfree.R.id.AdPopup_skipAd); 
		skip.setOnClickListener(new View.OnClickListener() {			
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });
	}
	
	private void init(){
		if (AdBanner.SHOW_ADPOPUP_ON_GAMESCREEN && AdBanner.config_ready)
		{
			// The banner is reattached only when no container is known yet or
			// AdBanner.needRecreatePopup is set; otherwise the existing placement is reused and
			// just made visible.
			if (adContainer == null || AdBanner.needRecreatePopup) {
				adContainer = (RelativeLayout) findViewById(com.zaldaren.pvnzoomfree.R.id.Ad);
				
				if (banner == null){
					banner = new MyAdHandlerLayout(mContext, AdBanner.APK_SHORT_NAME,com.zaldaren.pvnzoomfree.R.drawable.default_banner);
				}
				
				banner.setAutoRefresh(true);
				banner.setFirstAdDelayed(false);
				banner.setVisibility(View.VISIBLE);
				
				// A view can have only one parent, so the banner is detached first; removeAllViews
				// clears everything in the old container, which must be a RelativeLayout for this
				// cast.
				RelativeLayout parent = (RelativeLayout) banner.getParent();
				if (parent != null) {
					parent.removeAllViews();
				}
				if (adContainer != null){				
					adContainer.addView(banner, AdHandlerData.getBannerWidth(MainActivity.activity), AdHandlerData.getBannerHeight(MainActivity.activity));					
				}
			}			
			banner.setVisibility(View.VISIBLE);
		} 
	}
	
	@Override
	protected void onStart() {
		super.onStart();	
		Log.i("", "AdPopup onStart");
		init();
	}
	
	@Override
	public void show() {
		super.show();
		Log.i("", "AdPopup show");
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i("111", "onWindowFocusChanged "+hasFocus);
		if(hasFocus == false){							
			if (banner != null) {
				Log.i("111", "onWindowFocusChanged "+touch_up);
				// The banner flag is true only after a down then up inside it, so this separates a
				// focus loss caused by tapping the ad from any other.
				if (banner.touch_up == true){
					banner.touch_up = false;
					AdBanner.setAdPopupDelay();
				}
			}
			closePopup();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Only the first Back event closes the popup, and the event is still passed on to
		  // Dialog.
		  if (keyCode == KeyEvent.KEYCODE_BACK
	                && event.getRepeatCount() == 0) {
			  closePopup();
	      }
		return super.onKeyDown(keyCode, event);
	}
	
	private void closePopup() {
		Log.i("111", "closePopup");
		touch_up = false;
		switchOffBanner();
		cancel();
	}
	
	private void switchOffBanner(){
		if (banner != null) {
			banner.setVisibility(View.INVISIBLE);
		}
	}
}
