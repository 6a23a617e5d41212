package com.zaldaren.adhandler.obj;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerManager;
import com.zaldaren.adhandler.PopupAdHandlerLayout;
import com.zaldaren.adhandler.PopupBannerLayout;
import com.zaldaren.adhandler.adapters.AdHandlerAdapter;

import java.lang.ref.WeakReference;
import java.util.Collections;

public class PopupActivityEx extends Activity {
	
	private static final int NETWORK_MAX_COUNT = 5;

	private PopupAdHandlerLayout popupAdHandlerLayout;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout vg = new RelativeLayout(this);

        popupAdHandlerLayout = new PopupAdHandlerLayout(this);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
       
        this.setContentView(vg);
        vg.addView(popupAdHandlerLayout, layoutParams);
        
        int counter = 0;
        // before fetchConfig has made the manager there is no network to list
        for(Adnetwork net : AdHandlerData.admanager != null ? AdHandlerData.admanager.getNetworks() : Collections.<Adnetwork>emptyList())
        {
        	if(counter >= NETWORK_MAX_COUNT)
        		break;
        	
        	addNetwork(net);
        	
        	counter++;
        }
      
    }
	
	public void doRequestRequest(Context context, Adnetwork network)
	{
        String app_name = AdHandlerData.APP_SHORT_NAME;
        String platform = AdHandlerData.APP_PLATFORM_NAME;
        String version = AdHandlerData.getAppVersion((Activity)context);
		
        AdHandlerManager _adManager = new AdHandlerManager(new WeakReference<Context>(context.getApplicationContext()), app_name, platform, 0, 0, version);
        try
        {
            WebView wv = new WebView(context);
            WebSettings ws = wv.getSettings();
            String userAgent = ws.getUserAgentString();
            _adManager.setUserAgent(userAgent);
            wv.destroy();
        }
        catch(Exception e)
        {
        	Log.e(PopupBannerLayout.class.getName(), e.toString());
        }
        
		if(_adManager != null)
		{
			_adManager.doRequestRequest(network);
		}
	}
	
	private void addNetwork(Adnetwork net)
	{
		AdHandlerAdapter adAdapter = AdHandlerAdapter.getAdapter(popupAdHandlerLayout, net, this, null);
		adAdapter.handle();
		
		doRequestRequest(this, net);
	}
}
