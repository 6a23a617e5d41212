package com.zaldaren.adhandler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zaldaren.adhandler.obj.Adnetwork;

import java.lang.ref.WeakReference;

/**
 * Wraps one banner: it sends an impression when created and reports a click through the popup's
 * handler.
 */
public class PopupBannerLayout extends RelativeLayout {
	
	private Handler _handler = null;
	private Adnetwork _network = null;
	private AdHandlerManager _adManager = null;

	public PopupBannerLayout(Context c, Adnetwork network) {
		super(c);
		_network = network;
		// The impression is sent from the constructor, so every wrapper created counts one,
		// whether or not it is ever seen.
		doImpressionRequest(c, network);
	}
	
	public void setHandler(Handler handler){
		_handler = handler;
	}
	
	
	public void doImpressionRequest(Context c, Adnetwork network){
		String app_name = AdHandlerData.APP_SHORT_NAME;
		String platform = AdHandlerData.APP_PLATFORM_NAME;
		// The context must be an Activity, otherwise this cast throws.
		String version = AdHandlerData.getAppVersion((Activity)c);
		
		// Without a short name or a version no manager is made, so no impression is sent and a
		// later click report fails inside its try block and is only logged.
		if (_adManager == null && app_name != null && version != null) {
			_adManager = new AdHandlerManager(new WeakReference<Context>(
					c.getApplicationContext()),
					app_name, platform, 0, 0, version);
			
			try{
			// The WebView only supplies the default user agent; any failure is logged and the
			// manager is kept without it.
			WebView wv = new WebView(c);
			WebSettings ws = wv.getSettings();
			String userAgent = ws.getUserAgentString();
       	    _adManager.setUserAgent(userAgent);
			wv.destroy();
			}
			catch(Exception e){
				Log.e(PopupBannerLayout.class.getName(), e.toString());
			}
		}
		
		if (_adManager != null) {
			_adManager.doImpressionRequest(network);
		}
	}	
		
	
	private Handler clickBackHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			try{
				_adManager.doClickRequest(_network);					
			}catch(Exception e){
				Log.e(PopupAdHandlerLayout.class.getName(), e.toString());
			}
		}
	};
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent evt){
		// Only ACTION_UP counts as a click. The event is still passed on to the children in every
		// case.
		if (evt.getAction() ==  MotionEvent.ACTION_UP){
			if (_handler != null){
				Message msg = new Message();
				// The popup stores this handler and only fires it when its window goes invisible.
				msg.obj = clickBackHandler;
				_handler.sendMessage(msg);
			}
			else
				Log.e(PopupBannerLayout.class.getName(), "Handler = null , cant push statistic about click");
		}
		return super.dispatchTouchEvent(evt);
	}

}
