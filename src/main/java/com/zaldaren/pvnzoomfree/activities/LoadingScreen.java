/*
 * Shows a loading layout while a background task starts the game's MainActivity and then finishes
 * this screen. The static Values.startLoading flag gates the launch: onCreate starts the task only
 * while the flag is false, and the task sets it to true before starting the activity, so a later
 * start is skipped until other code clears it. Meanwhile the screen keeps the shared menu music in
 * step with the saved sound settings on resume and pauses it on pause. It restores the stored
 * volumes when destroyed and releases the music on a stop that neither keeps it nor finishes the
 * screen.
 */
package com.zaldaren.pvnzoomfree.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.zaldaren.pvnzoomfree.BatteryManager;
import com.zaldaren.pvnzoomfree.Constants;
import com.zaldaren.pvnzoomfree.GLrenderer;
import com.zaldaren.pvnzoomfree.R;
import com.zaldaren.pvnzoomfree.SoundSystem;
import com.zaldaren.pvnzoomfree.Values;
import com.zaldaren.pvnzoomfree.audio.MusicFactory;
import com.zaldaren.pvnzoomfree.audio.MusicManager;
import com.zaldaren.pvnzoomfree.utils.Preferences;

public class LoadingScreen extends Activity {
	
	/**
	 * Task that launches MainActivity, created and executed by each onCreate that passes the
	 * guard.
	 */
	private NewLevelPrepare levelLoad;
	/**
	 * Intent to MainActivity, built in onCreate before the task runs; the background step starts
	 * it.
	 */
	Intent mIntent;
	boolean onCreate = false;
	boolean onDestroy = false;
	public static int beforeExit = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.loading);
           
        // Cleared before the task runs; doInBackground reports whether it has become true again by
        // the time MainActivity has been started.
        GLrenderer.surface_was_created = false;
        
 		// startLoading false means no launch has been started yet.
 		if (!Values.startLoading && !onCreate){
 			
 			mIntent = new Intent(this, MainActivity.class);
 			levelLoad = new NewLevelPrepare();
    		levelLoad.execute();
    		
 		}
    }
    
    @Override
	public void onDestroy() {
    	Log.i("-", "Loding onDestroy()");
    	
    	try{ 
    		// Re-applies the stored music and effect volumes; if either call throws, for example
    		// because no track has been created, the exception is ignored.
    		MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
    		SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);
        } catch (Exception e){};

		super.onDestroy();
	}
    

	@Override
	public void onPause() {
		FlurryAgent.onEndSession( getBaseContext() );
		
        Log.i("-", "PauseMenu onPause");
		super.onPause();
		// As on the other screens, the pause only pauses the music; onStop decides whether to release it.
		if (MainMenuScreen.music != null) MainMenuScreen.music.pause();
	}

	@Override
	public void onResume(){
		FlurryAgent.onStartSession( getBaseContext(), Constants.FLURRY_APP_ID );
		
	    Log.i("-", "PauseMenu onResume()");
	    
    	 // Builds and starts the looping track with saved or zeroed volumes when none is loaded,
    	 // or re-reads the settings and resumes when musicKeepPlaying is set; with music loaded
    	 // but the flag clear, nothing is played here.
    	 if (!MainMenuScreen.musicInit){
             try {
         		MainMenuScreen.music = MusicFactory.createMusicFromResource(MainMenuScreen.MM, this, R.raw.music);
         		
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
          	
         		// Set only once creation and volume setup succeed, so a failure leaves it false
         		// and the next resume retries.
         		MainMenuScreen.musicInit = true;
           	  	MainMenuScreen.music.setLooping(true);
                MainMenuScreen.music.play();
           		
             } catch (Exception e) {
             	e.getMessage();
             }
       	 } else {
       		 if (MusicManager.musicKeepPlaying) {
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
           	       MainMenuScreen.music.play();  
                }
       		 }
		
		super.onResume();
	}

	@Override
	public void onStop() {
        Log.i("-", "PauseMenu onStop()");
        
        // Finishing, this screen has handed on to the game screen, which has already made its
        // level's track by now: only a stop that leaves the app (home) releases the music.
        if (MusicManager.musicKeepPlaying) MusicManager.musicKeepPlaying = false; 
        else if (!isFinishing()) {
        	// Reached only with the flag clear and the screen not finishing: all music is released
        	// and musicInit is reset so the next onResume rebuilds it. For example, the finish
        	// from onPostExecute with the flag clear skips this and leaves the music loaded.
        	MainMenuScreen.MM.releaseAll();
        	MainMenuScreen.musicInit = false;
        	BatteryManager.cleanup();			
        }

        super.onStop();
	}
	
	/**
	 * doInBackground runs off the UI thread and starts MainActivity, while onPreExecute and
	 * onPostExecute run on the UI thread before and after it to set the layout and finish this
	 * screen.
	 */
	public class NewLevelPrepare extends AsyncTask<Void, Integer, Boolean>{
			
			@Override
	        protected void onPreExecute() {
	            Log.i("-", "onPreExecute");
				super.onPreExecute();
				// Sets the same loading layout that onCreate already set.
				setContentView(R.layout.loading);

	        }
			
	        @Override
	        protected Boolean doInBackground(Void... params) {
		       Boolean _result;
		       // The flag is checked and set again here, so if another start has set it since
		       // onCreate's check, this run starts nothing and returns false.
		       if (!Values.startLoading) {
		               Values.startLoading = true;
		               startActivity(mIntent);
		               Log.i("", "startLoading="+String.valueOf(Values.startLoading));
		               // startActivity returns without waiting for the new activity, and
		               // onPostExecute does not read this result.
		               if (GLrenderer.surface_was_created) _result = true;
		               else _result = false;
		       } else _result = false;
		   return _result;
	        } 
	        @Override
	        protected void onPostExecute(Boolean result) {
	                super.onPostExecute(result);
	                Log.i("-", "onPostExecute");
	                // Finishes in either case, leaving the started MainActivity in front; this
	                // makes the following onStop run with isFinishing true.
	                LoadingScreen.this.finish();
	        }
	        
	        @Override
	        protected void onProgressUpdate(Integer... values) {
	                super.onProgressUpdate(values);
	                Log.i("-", "onProgressUpdate");
	  
	        }      
	}
}
