package com.zaldaren.ad;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.zaldaren.adhandler.AdHandlerLayout;

/**
 * Records whether a full tap (down followed by up) reached the ad by watching touches in
 * onInterceptTouchEvent while still delegating to the superclass. AdPopup reads and clears
 * touch_up when its window loses focus.
 */
public class MyAdHandlerLayout extends AdHandlerLayout {
		
	public boolean touch_down = false;
	public boolean touch_up = false;
	
	public MyAdHandlerLayout(Context context, String productId,int spinnerImage) {
		super(context, productId, spinnerImage);	
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// getAction is compared unmasked, so only single-pointer down and up codes match; an up
		// with no earlier down leaves touch_up unchanged.
		if(ev.getAction() == MotionEvent.ACTION_UP){							
				if (touch_down == true ){
					touch_up = true;
					touch_down = false;
				}												
			Log.i("111", "MyAdHandlerLayout ACTION_UP");
		}
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN){
			touch_down = true;
			Log.i("111", "MyAdHandlerLayout ACTION_DOWN");
		}
		
		return super.onInterceptTouchEvent(ev);
	}

}
