package com.zaldaren.adhandler.obj;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;

import java.util.Random;

public class PopupActivity extends Activity
{
	private String titleTexts[] =
		{
			"Free \"thank you\" for a click",
			"While you're reading this, zombies have already taken over the world. Click on the banner, you have nothing to lose!",
			"Save Starving Developer - click on the banner!",
			"Ads making you sick? Relax and click!",
			"Click on the banner, maybe it will make you immortal… but probably not."
		};
	
	LinearLayout mMainLayout = null;
	AdHandlerLayout mBanner = null;
	
	private int bannerWidth = 320;
	
	// Remembers when the popup banner was last clicked
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg)
		{
			SharedPreferences adHandlerPrefs = getSharedPreferences(AdHandlerData.APP_SHORT_NAME, 0);
			SharedPreferences.Editor prefsEditor = adHandlerPrefs.edit();
			
			prefsEditor.putLong("popup_timestamp", System.currentTimeMillis());
			prefsEditor.commit();
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);

      requestWindowFeature(Window.FEATURE_NO_TITLE);

      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

      RelativeLayout rootLayout = new RelativeLayout(this);
      RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
      rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      rootLayout.setBackgroundColor(0x55000000);
      rootLayout.setLayoutParams(rootParams);

      mMainLayout = new LinearLayout(this);
      RelativeLayout.LayoutParams mMainLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
      mMainLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      mMainLayout.setOrientation(LinearLayout.VERTICAL);
      mMainLayout.setLayoutParams(mMainLayoutParams);

      rootLayout.addView(mMainLayout);
      
      Bundle extras = getIntent().getExtras();
      
      setupHead();
      setupBody(extras.getString("short_name"), extras.getString("platform"));

      setContentView(rootLayout);
	}

	private void setupHead()
	{
		RelativeLayout adHeadLayout = new RelativeLayout(this);
		Resources resource = getResources();
		DisplayMetrics metrics = resource.getDisplayMetrics();
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerWidth, metrics);
        
		RelativeLayout.LayoutParams adHeadLayoutParams = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		adHeadLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		adHeadLayout.setLayoutParams(adHeadLayoutParams);
		
		String packageName = getPackageName();
		
        Random random = new Random();
        int rand = random.nextInt(5) + 1;
        
        int head = getResources().getIdentifier("head" + rand, "drawable", packageName);
        int adsstop = getResources().getIdentifier("adsstop_on", "drawable", packageName);
        int adsstop_off = getResources().getIdentifier("adsstop_off", "drawable", packageName);
        
        adHeadLayout.setBackgroundResource(head);
        
        Button button = new Button(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(metric);
        int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, resource.getDisplayMetrics());
        int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, resource.getDisplayMetrics());
        
        params.setMargins(0, y, x, 0);
        button.setLayoutParams(params);
        
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed },
            getResources().getDrawable(adsstop_off));
        stateListDrawable.addState(new int[]{android.R.attr.state_focused },
            getResources().getDrawable(adsstop));
        
        stateListDrawable.addState(new int[]{},
                getResources().getDrawable(adsstop));
        
        button.setBackgroundDrawable(stateListDrawable);
        
        button.setOnTouchListener(new OnTouchListener()
        {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_UP:
					
					final Handler adHandler = AdHandlerData.getAdHandler();
					if(adHandler != null)
					{
						Message msg = Message.obtain(adHandler, AdHandlerData.POPUP_ADS_STOP_PRESSED);
						msg.sendToTarget();
						finish();
					}
					break;
				}
				return false;
			}
		});
        
        adHeadLayout.addView(button);
        
        mMainLayout.addView(adHeadLayout);
	}

	private void setupBody(String shortName, String platform)
	{
		Random rand = new Random();
		String title = titleTexts[rand.nextInt(titleTexts.length)];
		Resources resources = getResources();
        DisplayMetrics metric = resources.getDisplayMetrics();
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerWidth, metric);
        
        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(relativeLayoutParams);

        String packageName = getPackageName();

        int defaultBanner = getResources().getIdentifier("default_banner", "drawable", packageName);
        int body = getResources().getIdentifier("body", "drawable", packageName);
        int ok = getResources().getIdentifier("ok_on", "drawable", packageName);
        int ok_off =getResources().getIdentifier("ok_off", "drawable", packageName);
        int later = getResources().getIdentifier("later_off", "drawable", packageName);
        int later_on =getResources().getIdentifier("later_on", "drawable", packageName);

        
        relativeLayout.setBackgroundResource(body);
        mMainLayout.addView(relativeLayout);
        
        RelativeLayout adBannerLayout = new RelativeLayout(this);
        int contentW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, metric);
        int contentH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metric);
        
        int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metric);
        int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metric);
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, metric);
        
        RelativeLayout.LayoutParams adBannerLayoutParams = new RelativeLayout.LayoutParams(contentW, contentH);
        adBannerLayoutParams.setMargins(leftMargin, topMargin, rightMargin, 0);
        adBannerLayout.setLayoutParams(adBannerLayoutParams);
        
        relativeLayout.addView(adBannerLayout);
        
        mBanner = new AdHandlerLayout(this,shortName, platform, defaultBanner);
        mBanner.setAutoRefresh(true);
        mBanner.setFirstAdDelayed(false);
        mBanner.setOnClickBannerListener(mHandler);
        
        mBanner.setVisibility(View.VISIBLE);
        adBannerLayout.addView(mBanner);
        
        int textTopMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metric);
        
        TextView textView = new TextView(this);
        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(contentW, LayoutParams.WRAP_CONTENT);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textViewLayoutParams.setMargins(leftMargin, textTopMargin, rightMargin, 0);
        textView.setLayoutParams(textViewLayoutParams);
        textView.setText(title);
        textView.setTextSize(16);
        textView.setTextColor(0xFF000000);
        textView.setLayoutParams(textViewLayoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        
        relativeLayout.addView(textView);
        
        StateListDrawable stateListDrawable = new StateListDrawable();
        Button okButton = new Button(this);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed }, getResources().getDrawable(ok_off));
        stateListDrawable.addState(new int[]{android.R.attr.state_focused }, getResources().getDrawable(ok));
        stateListDrawable.addState(new int[]{}, getResources().getDrawable(ok));
        
        okButton.setBackgroundDrawable(stateListDrawable);
        okButton.setOnTouchListener(new OnTouchListener()
        {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(mBanner.getChildCount() > 0)
				{
					// Forward the touch to the banner's center to emulate a click on the ad
					long downTime = SystemClock.uptimeMillis();

					int evX = mBanner.getWidth() / 2;
					int evY = mBanner.getHeight() / 2;

					event.addBatch(downTime + 200, evX, evY, 1.0f, 1.0f, 0);
					
					mBanner.tryEmulateClick();
					
					View v2 = mBanner.getChildAt(0);
					v2.dispatchTouchEvent(event);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					Intent intent;
					if(AdHandlerData.APP_PLATFORM_NAME.equals("amazon"))
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=SampleStudio&node=2350149011"));
					else
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleStudio"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				return false;
			}
		});
        
        RelativeLayout.LayoutParams okLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, metric);
        topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, metric);
        okLayoutParams.setMargins(leftMargin, topMargin, 0, 0);
        relativeLayout.addView(okButton, okLayoutParams);
        
        StateListDrawable stateListDrawable1 = new StateListDrawable();
        Button laterButton = new Button(this);
        
        stateListDrawable1.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(later_on));
        stateListDrawable1.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(later));
        stateListDrawable1.addState(new int[] { }, getResources().getDrawable(later));
        
        laterButton.setBackgroundDrawable(stateListDrawable1);
        laterButton.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
        
        
        RelativeLayout.LayoutParams laterLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, resources.getDisplayMetrics());
        topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, resources.getDisplayMetrics());
        laterLayoutParams.setMargins(leftMargin, topMargin, 0, 0);
        relativeLayout.addView(laterButton, laterLayoutParams);
	}

	@Override
    protected void onPause() {
            super.onPause();

            this.finish();
    }
}
