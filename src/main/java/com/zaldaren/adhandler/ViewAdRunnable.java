package com.zaldaren.adhandler;

import android.view.ViewGroup;

import com.zaldaren.adhandler.obj.Adnetwork;

import java.lang.ref.WeakReference;

/**
 * Implementation of the Runnable, which handles advertisement views.
 * Used for uploading views to the AdHandler layout.
 */
public class ViewAdRunnable implements Runnable {
	
	private ViewGroup nextView;
	private Adnetwork network;
	/**
	 * A weak reference, so a queued runnable does not keep the layout alive; if the layout is
	 * gone, run() does nothing.
	 */
	private WeakReference<IAdHandlerLayout> adHandlerLayoutReference;
	private boolean runPrePush = false; 
	
	/**
	 * Leaves network null and runPrePush false, so run() calls pushSubView(nextView, null).
	 */
	public ViewAdRunnable(IAdHandlerLayout adHandlerLayout, ViewGroup nextView){
		this.adHandlerLayoutReference = new WeakReference<IAdHandlerLayout>(adHandlerLayout);		
		this.nextView = nextView;
	}
	
	public ViewAdRunnable(IAdHandlerLayout adHandlerLayout, ViewGroup nextView, Adnetwork network, boolean runPrePush){
		this.adHandlerLayoutReference = new WeakReference<IAdHandlerLayout>(adHandlerLayout);		
		this.nextView = nextView;
		this.network = network;
		this.runPrePush = runPrePush;
	}

	@Override
	public void run() {
		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		
		if (runPrePush && adHandlerLayout != null)
			adHandlerLayout.prePushSubView(nextView, network);
		else if (adHandlerLayout != null)
			adHandlerLayout.pushSubView(nextView, network);
	}
}
