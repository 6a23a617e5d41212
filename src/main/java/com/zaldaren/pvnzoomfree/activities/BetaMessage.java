/*
 * Keeps the shared menu music and sound-effect volumes in step with the saved settings while this
 * screen is in front. onResume builds the looping track if none is loaded, or, when
 * musicKeepPlaying is set, re-reads the soundOn, musicVolume and effectVolume preferences before
 * playing. onPause pauses the track and sets musicKeepPlaying, which the following onStop
 * consumes, so the release branch there runs only if the flag is cleared in between.
 */
package com.zaldaren.pvnzoomfree.activities;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.zaldaren.pvnzoomfree.BatteryManager;
import com.zaldaren.pvnzoomfree.Constants;
import com.zaldaren.pvnzoomfree.R;
import com.zaldaren.pvnzoomfree.SoundSystem;
import com.zaldaren.pvnzoomfree.audio.MusicFactory;
import com.zaldaren.pvnzoomfree.audio.MusicManager;
import com.zaldaren.pvnzoomfree.utils.Preferences;

public class BetaMessage extends Activity implements View.OnClickListener { 
	@Override
	public void onResume(){
		FlurryAgent.onStartSession( getBaseContext(), Constants.FLURRY_APP_ID );
		
    	 if (!MainMenuScreen.musicInit){
          try {
      		MainMenuScreen.music = MusicFactory.createMusicFromResource(MainMenuScreen.MM, this, R.raw.music);
      		
      		// With sound on, the stored volumes apply, defaulting to 1.0 (full). With sound off,
      		// music and effects are both set to 0.0, and those zeros are also stored in
      		// MainMenuScreen's static volume fields for other screens.
      		MainMenuScreen.soundOn = Preferences.getSettingsApp(this).getBoolean("soundOn", true);
      		if (MainMenuScreen.soundOn) {
      			MainMenuScreen.musicVolume = Preferences.getSettingsApp(this).getFloat("musicVolume", 1.0F);
      			MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
      	    	MainMenuScreen.effectVolume = Preferences.getSettingsApp(this).getFloat("effectVolume", 1.0F);
      	        SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);            
      		} else {
      			MainMenuScreen.musicVolume = 0.0F;
      			MainMenuScreen.effectVolume = 0.0F;
      			MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
      	        SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);
            }        	
      		// musicInit is set only after creation and volume setup succeed, so an exception there
      		// leaves it false and the next resume retries.
      		MainMenuScreen.musicInit = true;
        	  MainMenuScreen.music.setLooping(true);
              MainMenuScreen.music.play();   		      		 
          } catch (Exception e) {
          	e.getMessage();
          }
    	 } else {
    		 // With music already loaded and the keep-playing flag set, the settings are read
    		 // again so a change saved elsewhere takes effect, and then the track resumes; without
    		 // the flag, any loaded track just resumes.
    		 if (MusicManager.musicKeepPlaying) {
                MainMenuScreen.soundOn = Preferences.getSettingsApp(this).getBoolean("soundOn", true); 
    	        if (MainMenuScreen.soundOn) {
    	        	Log.i("-", "1 gravity sound on");
    	            MainMenuScreen.musicVolume = Preferences.getSettingsApp(this).getFloat("musicVolume", 1.0F);
    	            MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
    	            MainMenuScreen.effectVolume = Preferences.getSettingsApp(this).getFloat("effectVolume", 1.0F);
    	            SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);            
    	        } else {
        	        MainMenuScreen.musicVolume = 0.0F;
        	        MainMenuScreen.effectVolume = 0.0F;
        	        MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
        	        SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);
    	        }
                MainMenuScreen.music.play();
                
            } else if (MainMenuScreen.music != null) {
           	  MainMenuScreen.music.play();
            }
    	 }
		
		super.onResume();	
	}

	@Override
	public void onStop() {
		// If the flag is set, it is only reset and the music is kept. If it is clear, all music is
		// released, musicInit is marked false for the next onResume, and the battery helper is
		// cleaned up.
		if (MusicManager.musicKeepPlaying) MusicManager.musicKeepPlaying = false; 
        else {
        	MainMenuScreen.MM.releaseAll();
        	MainMenuScreen.musicInit = false;
        	BatteryManager.cleanup();			
        }

        super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
        FlurryAgent.onEndSession( getBaseContext() );
		
		if (MainMenuScreen.music != null) MainMenuScreen.music.pause();
		// Set after pausing, so the onStop that follows keeps the music instead of releasing it.
		MusicManager.musicKeepPlaying = true;
	}

	public void onClick(View arg0) {
	}


}
