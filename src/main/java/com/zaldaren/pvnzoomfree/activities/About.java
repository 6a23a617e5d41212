/*
 * Shows an about screen whose title, text blocks and link use a custom asset font, with a tappable
 * link that opens a video in an outside viewer and a back image button. The screen shares the
 * menu's looping music through static fields of MainMenuScreen and MusicManager. onResume creates
 * or resumes the track and onPause pauses it. onStop either releases the track or, when
 * musicKeepPlaying was set by leaving through back, only clears that flag so the next screen finds
 * the music still loaded.
 */
package com.zaldaren.pvnzoomfree.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zaldaren.pvnzoomfree.BatteryManager;
import com.zaldaren.pvnzoomfree.Constants;
import com.zaldaren.pvnzoomfree.R;
import com.zaldaren.pvnzoomfree.audio.MusicFactory;
import com.zaldaren.pvnzoomfree.audio.MusicManager;

public class About extends Activity implements View.OnClickListener{
	
	/**
	 * Bitmap decoded in onCreate for the back button and kept as a field for the activity's
	 * lifetime.
	 */
	Bitmap bmpBackButton;
	/**
	 * Set to this in onCreate so the anonymous link listener can start the viewer activity.
	 */
	private Activity activity;
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	   {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.about);
	      
	      activity = this; 
	      	      	      
		  // One typeface is loaded once and applied to every text view below; each view and the
		  // font are null-checked, so a missing view is simply not styled.
		  Typeface font = Typeface.createFromAsset(getAssets(), "fonts/china2.TTF");	
		  
		  TextView aboutTitle = (TextView)findViewById(R.id.AboutTitleText);
	      if (aboutTitle != null){
	          if (font != null){
	        	  aboutTitle.setTypeface(font);
	          }	      
	          aboutTitle.setText(" " + getResources().getString(R.string.about) + " ");
	      }
		  
		  TextView aboutText1 = (TextView)findViewById(R.id.about_content1);
	      if (aboutText1 != null){
	          if (font != null){
        	      aboutText1.setTypeface(font);
	          }	      
	      }
	      
	      TextView aboutText2 = (TextView)findViewById(R.id.about_content2);
	      if (aboutText2 != null){
	          if (font != null){
        	      aboutText2.setTypeface(font);
	          }	      
	      }
	      
	      TextView aboutTextUrl = (TextView)findViewById(R.id.about_content_url);
	      if (aboutTextUrl != null){
	          if (font != null){
        	      aboutTextUrl.setTypeface(font);
	          }	      
        	  // Only the link view gets a click listener; the two content views are just restyled.
        	  aboutTextUrl.setOnClickListener(aboutVideoListener);
	      }
	      
		  ImageView mBackButton = (ImageView)findViewById(R.id.BackButtonAbout);
		  bmpBackButton = BitmapFactory.decodeResource(getResources(), R.drawable.back_about_off);
		  if (mBackButton != null) {
			if (bmpBackButton != null) mBackButton.setImageBitmap(bmpBackButton);
			mBackButton.setOnClickListener(this);
	      }
	   }
	
	/**
	 * Builds an ACTION_VIEW intent for the fixed video address; if no installed app can handle it,
	 * the ActivityNotFoundException is swallowed and the tap does nothing.
	 */
	private View.OnClickListener aboutVideoListener = new View.OnClickListener() {
		public void onClick(View v) {
			String aboutVideoUrl = "http://www.youtube.com/watch?v=MqMvZM141qY";
			Uri uriVideo = Uri.parse(aboutVideoUrl);
			Intent intentMarket = new Intent(Intent.ACTION_VIEW).setData(uriVideo);
			try {
				activity.startActivity(intentMarket);
			} catch (ActivityNotFoundException e) {
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// Only the first press counts, so a held key's repeats (repeat count above 0) fall through
		// to default handling. Setting musicKeepPlaying tells the onStop that follows finish to
		// keep the music loaded.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
     	    finish();
     	    MusicManager.musicKeepPlaying = true;
		} else {
            // Other keys go to the default handler, whose result replaces the preset true.
            returnValue = super.onKeyDown(keyCode, event);                
		}		   
	   return returnValue;
	}
	
	public void onClick(View v) 
	   {
	      switch(v.getId()) {
	      case R.id.BackButtonAbout:
	    	 // Same exit as the back key: the flag keeps the music alive through this screen's
	    	 // onStop.
	    	 MusicManager.musicKeepPlaying = true;
	    	 System.gc();
	    	 
    	 	 finish();
	         break;
	      }
	   }
	
	private void destroyResources() {
  	  if (MainMenuScreen.showLogHEapSize) Log.i("A 104", "destroy "+String.valueOf(MainMenuScreen.vr.getExternalBytesAllocated()));
    	  if (MainMenuScreen.showLogHEapSize) Log.i("A 118", "destroy "+String.valueOf(MainMenuScreen.vr.getExternalBytesAllocated()));
	}
		
	@Override
	public void onStop() {
		// If a back exit set the flag, the one-shot flag is only reset and the music stays loaded.
		// If the flag is clear, for example after pressing home, all music is released, musicInit
		// is reset so the next onResume rebuilds the track, and the battery helper is cleaned up.
		if (MusicManager.musicKeepPlaying) MusicManager.musicKeepPlaying = false; 
		else {
			MainMenuScreen.MM.releaseAll();
			MainMenuScreen.musicInit = false;
			BatteryManager.cleanup();			
		}

		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		System.gc();
		
		destroyResources();
		
		super.onDestroy();      
	}

	@Override
	public void onResume(){
		FlurryAgent.onStartSession( getBaseContext(), Constants.FLURRY_APP_ID );
   	 
		// musicInit false means the track was released by some onStop or never made, so it is
		// rebuilt from R.raw.music, set looping and started; an exception thrown while creating
		// leaves musicInit false, so the next resume retries.
		if ( !MainMenuScreen.musicInit ) {
			try {				
				MainMenuScreen.music = MusicFactory.createMusicFromResource(MainMenuScreen.MM, this, R.raw.music);
				MainMenuScreen.musicInit = true;
				MainMenuScreen.music.setLooping(true);
		        MainMenuScreen.music.play();			
			} catch (Exception e) {
		        e.getMessage();
			}
		} else {
			if ( MusicManager.musicKeepPlaying ){
				MainMenuScreen.music.play();						
			}
         } if (MainMenuScreen.music != null) {
        	 MainMenuScreen.music.play();
         }
		
		super.onResume();	
	}

	@Override
	public void onPause() {
		FlurryAgent.onEndSession( getBaseContext() );
		
		super.onPause();
		// Only pauses; releasing the track is left to onStop.
		if (MainMenuScreen.music != null) MainMenuScreen.music.pause();
	}


}
