/*
 * Shows the player's totals: summed score, medals, ninjas, pandas used and obstacles, gathered by
 * walking every level of every scenario in GameParameters. The static getTotalMedalCount sums
 * medals the same way and is also used by SelectScenarios for its unlock rule. The on-screen back
 * button moves GameParameters to the first level of the next scenario before finishing, while the
 * hardware back key only finishes. Music handling follows SelectScenarios: onResume creates or
 * reapplies the shared MainMenuScreen music, and onStop either consumes
 * MusicManager.musicKeepPlaying or releases all music.
 */
package com.zaldaren.pvnzoomfree.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zaldaren.pvnzoomfree.BatteryManager;
import com.zaldaren.pvnzoomfree.Constants;
import com.zaldaren.pvnzoomfree.GameParameters;
import com.zaldaren.pvnzoomfree.LevelCompleteStat;
import com.zaldaren.pvnzoomfree.MemoryGarbageCollector;
import com.zaldaren.pvnzoomfree.R;
import com.zaldaren.pvnzoomfree.Scenario;
import com.zaldaren.pvnzoomfree.SoundSystem;
import com.zaldaren.pvnzoomfree.audio.MusicFactory;
import com.zaldaren.pvnzoomfree.audio.MusicManager;
import com.zaldaren.pvnzoomfree.utils.Preferences;

public class ShowStatistics extends Activity {

	/**
	 * Set in onCreate; the back listener passes it as the context when it saves the current
	 * scenario to preferences.
	 */
	public static ShowStatistics activity;
	private ImageButton statButtonBack;
	
	/**
	 * Totals filled by the loop in onCreate after resetParameters has zeroed them.
	 */
	int ninjaInt;
	int pandaUseInt;
	int pandaNotUseInt;
	int obstacleInt;
	long scoreLong;
	TextView statisticText;
	TextView score;
	TextView medalGold;
	TextView ninja;
	TextView pandaUse;
	TextView pandaNotUse;
	TextView obstacle;
	LinearLayout statIntoScroll;
    /**
     * Guards the back button so that a second tap before the activity closes does nothing; only
     * onCreate sets it back to true.
     */
    private boolean isback = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		activity = this;
		
		setContentView(R.layout.statistics);
		// After a restart of the process, as SelectLevels does.
		if (GameParameters.scenarios == null)
		{
			GameParameters.loadScenarios(this);
			GameParameters.loadCurrentScenarioFromPreferences(this);
		}
		
		resetParameters();
		
		if(GameParameters.scenarios != null)
        {
            // Walks scenarios_size entries, skipping null scenarios and null level lists;
            // highscores are added into a long.
            for(int i = 0; i < GameParameters.scenarios_size; i++)
            {
                Scenario sc = GameParameters.scenarios.get(i);
                if(sc != null && sc.levels != null)
                {
                    for(int j = 0; j < sc.levels.size(); j++)
                    {
                    	LevelCompleteStat level = sc.levels.get(j);
                    	pandaUseInt += level.pandaUsed;
                    	obstacleInt += level.obstacles;
                    	ninjaInt += level.ninjas;
                    	scoreLong += level.highscore;
                    }
                }
            }         
        }
		
		if(MainMenuScreen.showLogMusic)
        {
    	  Log.i("-","ESL before musicKeepPlaying=" + String.valueOf(MusicManager.musicKeepPlaying)
    			  + " musicInit=" + String.valueOf(MainMenuScreen.musicInit));
        }
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/china2.TTF");
		
		statisticText = (TextView)findViewById(R.id.StatisticsTitleText);
		if(statisticText != null && font != null)
		{
			statisticText.setTypeface(font);
		}
		
		score = (TextView)findViewById(R.id.scoreT);
		if(score != null)
		{
			if(font != null)
				score.setTypeface(font);
			score.setText(getResources().getString(R.string.score) + ": " + String.valueOf(scoreLong)+"; ");
		}
		
		medalGold = (TextView)findViewById(R.id.medalGoldT);
		if(medalGold != null)
		{
			if(font != null)
				medalGold.setTypeface(font);
			// The medal total comes from the static helper, not from the loop above.
			medalGold.setText(" X " + String.valueOf(getTotalMedalCount()));
		}
		
		ninja = (TextView)findViewById(R.id.ninjaT);
		if(ninja != null)
		{
			if(font != null)
				ninja.setTypeface(font);
			ninja.setText(" X " + String.valueOf(ninjaInt)+"; ");
		}
		
		pandaUse = (TextView)findViewById(R.id.pandaUseT);
		if(pandaUse != null)
		{
			if(font != null)
				pandaUse.setTypeface(font);
			pandaUse.setText(" X " + String.valueOf(pandaUseInt)+"; ");
		}
		
		obstacle = (TextView)findViewById(R.id.obstacleT);
		if(obstacle != null)
		{
			if(font != null)
				obstacle.setTypeface(font);
			obstacle.setText(" X " + String.valueOf(obstacleInt));
		}
		
		statButtonBack = (ImageButton)findViewById(R.id.BackButtonStatistics);
		if(statButtonBack != null)
		{
			statButtonBack.setOnClickListener(statBackButtonListener);
		}
		
		isback = true;
	}
		
	private void resetParameters()
	{
		ninjaInt = 0;
    	pandaUseInt = 0;
    	pandaNotUseInt = 0;
    	obstacleInt = 0;
    	scoreLong = 0;
	}	
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
	        boolean ret = true;
	        // As in SelectScenarios, setting musicKeepPlaying makes onStop keep the shared music
	        // instead of releasing it.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
	        {
	        	MusicManager.musicKeepPlaying = true;
	        	finish();	 
	        	MusicManager.musicKeepPlaying = true;
	        }
	        else
	        {
	            ret = super.onKeyDown(keyCode, event);           
	        }
	        return ret;
	 }
	 
	 public void onResume()
	    {
		    FlurryAgent.onStartSession(getBaseContext(), Constants.FLURRY_APP_ID); 
	    	// Same setup as SelectScenarios.onResume, with one difference: when the music already
	    	// exists and musicKeepPlaying is unset, the track is only resumed and the settings are
	    	// not read again.
	    	if(!MainMenuScreen.musicInit)
	    	{
		    	try
		    	{
		    		MainMenuScreen.music = MusicFactory.createMusicFromResource(MainMenuScreen.MM,this, R.raw.music);
		    		
		    		MainMenuScreen.soundOn = Preferences.getSettingsApp(ShowStatistics.this).getBoolean("soundOn", true);
		            if(MainMenuScreen.soundOn == true)
		            {
		            	MainMenuScreen.musicVolume = Preferences.getSettingsApp(ShowStatistics.this).getFloat("musicVolume", 1f);
		                MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
		                
		                MainMenuScreen.effectVolume = Preferences.getSettingsApp(ShowStatistics.this).getFloat("effectVolume", 1f);
		                SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);
		            }
		            else
		            {
		            	MainMenuScreen.musicVolume = 0;
		            	MainMenuScreen.effectVolume = 0;
		            	
		            	MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
		            	SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);
		            }
		            
		            MainMenuScreen.musicInit = true;	
		    		MainMenuScreen.music.setLooping(true);		
		    		MainMenuScreen.music.play();
		    	}
		    	catch (Exception e)
		    	{
	                e.getMessage();
	            }
	    	}
	    	else
	    	{
	    		if(MusicManager.musicKeepPlaying)
		    	 {
		    		MainMenuScreen.soundOn = Preferences.getSettingsApp(ShowStatistics.this).getBoolean("soundOn", true);
		    		if(MainMenuScreen.soundOn == true)
		            {
		    			Log.i("-","1 gravity sound on");
		            	MainMenuScreen.musicVolume = Preferences.getSettingsApp(ShowStatistics.this).getFloat("musicVolume", 1f);
		                MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
		                
		                MainMenuScreen.effectVolume = Preferences.getSettingsApp(ShowStatistics.this).getFloat("effectVolume", 1f);
		                SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);
		            }
		            else
		            {
		            	MainMenuScreen.musicVolume = 0;
		            	MainMenuScreen.effectVolume = 0;
		            	
		            	MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
		            	SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);
		            }
		            
			      	MainMenuScreen.music.play();
		         }
		    	else
			    	if(MainMenuScreen.music != null)
			    		MainMenuScreen.music.play();
	    	}	    	
	    	super.onResume();
	    }
	 
	 public void onStop()
	    {
		 	// Clears musicKeepPlaying if it is set and keeps the music; otherwise all music is
		 	// released and musicInit is reset, so the next onResume recreates the track.
		 	if(MusicManager.musicKeepPlaying)
	    	{
		 		MusicManager.musicKeepPlaying = false;
	    	}
	    	else
	    	{
	    		MainMenuScreen.MM.releaseAll();
	    		MainMenuScreen.musicInit = false;    		
	    	    BatteryManager.cleanup();
	    	}
	    	super.onStop();
	    }

	 public void onDestroy()
	    {
	        super.onDestroy();
	    }

	 public void onPause()
	    {
		 	// Here the superclass call comes first. The Flurry session opened in onResume is then
		 	// closed and the shared track paused.
		 	super.onPause();
		 	FlurryAgent.onEndSession(getBaseContext());
		    if (MainMenuScreen.music != null) MainMenuScreen.music.pause();
	    }
	 
	 private View.OnClickListener statBackButtonListener = new View.OnClickListener() 
	 {
	        
	    public void onClick(View v) 
	    {
	    	if(isback)
	    	{
		    	isback = false;
				// Advances to the next scenario unless the current one is the last. With
				// scenarios_size 4, index 1 becomes 2 while index 3 stays 3; only an actual change
				// is written to preferences.
				if(GameParameters.indexCurrentScenario < GameParameters.scenarios_size - 1)
		        {    		
					GameParameters.indexCurrentScenario++;
					GameParameters.setCurrentScenarioInPreferences(activity);	
		        }
		        
				GameParameters.currentScenario = GameParameters.scenarios.get(GameParameters.indexCurrentScenario);
				// The level index resets to 0 either way, so currentLevelStr below becomes "1".
				GameParameters.indexCurrentLevel = 0;
	    		
	    		if(MainMenuScreen.showLogNextLevel)
	    		{
	    			Log.i("-", "else \n currentLevelInt=" + String.valueOf(GameParameters.indexCurrentLevel));
	    			Log.i("-", "indexCurrentScenario=" + String.valueOf(GameParameters.indexCurrentScenario));
	    		}
	    		
	    		MainMenuScreen.gmc = new MemoryGarbageCollector();
	            MainMenuScreen.gmc.execute();
	    		
				// The loaded-scenario markers are reset to no scenario (-1) because the current
				// scenario may have changed.
				GameParameters.isLoadedScenarioBacks = false;
        		GameParameters.indexLoadedScenario = -1;
        		      		
	    		GameParameters.currentLevelStr = String.valueOf(GameParameters.indexCurrentLevel + 1);
	    	
	    		finish();
	    		// Set after finish() so that this activity's onStop keeps the music playing.
	    		MusicManager.musicKeepPlaying = true;
	    	}
	    }
	 };
	 
	 
	/** This function will give you total gained medal count by player
	 **/
	public static int getTotalMedalCount()
	{
		int totalMedalCount = 0;

		// GameParameters.scenarios must already be loaded, because size() is called on it without
		// a null check. Example: two scenarios whose levels hold 3, 2 and 1 medals give a total of
		// 6.
		int scenariosSize = GameParameters.scenarios.size();
		for (int i = 0; i < scenariosSize; i++)
		{
			Scenario scenario = GameParameters.scenarios.get(i);
			// Null scenarios or level lists are skipped, as in onCreate.
			if (scenario == null || scenario.levels == null)
				continue;
			int levelsSize = scenario.levels.size();
			for (int j = 0; j < levelsSize; j++)
			{
				totalMedalCount = totalMedalCount + scenario.levels.get(j).medals;
			}
		}
		
		return totalMedalCount;
	}
}
