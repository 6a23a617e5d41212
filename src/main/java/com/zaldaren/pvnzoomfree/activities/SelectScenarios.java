/*
 * Shows the scenario selection screen. Each scenario's picture, lock icon and lock text are found
 * by resource names built from its 1-based position. Open scenarios become clickable, and closed
 * ones can be unlocked once the medal total from ShowStatistics.getTotalMedalCount passes a
 * threshold set by how many scenarios are already open. A click opens the scenario if needed,
 * writes the scenario files, stores the choice in GameParameters and preferences, and starts
 * SelectLevels after a fade-out. Shared music lives in static MainMenuScreen fields.
 * MusicManager.musicKeepPlaying is set by paths that leave for another screen and is consumed by
 * onStop, which otherwise releases all music.
 */
package com.zaldaren.pvnzoomfree.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zaldaren.pvnzoomfree.BatteryManager;
import com.zaldaren.pvnzoomfree.Constants;
import com.zaldaren.pvnzoomfree.GameParameters;
import com.zaldaren.pvnzoomfree.R;
import com.zaldaren.pvnzoomfree.Scenario;
import com.zaldaren.pvnzoomfree.SoundSystem;
import com.zaldaren.pvnzoomfree.XMLScenarioRW;
import com.zaldaren.pvnzoomfree.audio.MusicFactory;
import com.zaldaren.pvnzoomfree.audio.MusicManager;
import com.zaldaren.pvnzoomfree.utils.Preferences;

public class SelectScenarios extends Activity implements View.OnClickListener
{
    /**
     * Indexed by scenario position: entry i holds the view whose resource id name is "scenario" +
     * (i + 1), or null where the layout has no such view.
     */
    private ImageView[] scenariosImage;

    private TextView scenarioT;
    /**
     * The view whose click started the fade-out; StartActivityAfterAnimation hides it and clears
     * its animation when the fade ends.
     */
    private View onClicked;
    
    /**
     * A single instance shared by every scenario picture; each scenario click replaces its
     * listener with one that carries that click's intent.
     */
    private Animation mFadeOutAnimation;
    private TextView totalMedalCount;
    private TextView totalMedalText;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	if(MainMenuScreen.showLogHEapSize)
    	Log.i("SSc 61", "oncreate start" + String.valueOf(MainMenuScreen.vr.getExternalBytesAllocated()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scenarios);
        // Scenarios must be loaded before the array is sized from scenarios_size and before
        // GameParameters.scenarios is read below.
        GameParameters.loadScenarios(this);
        scenariosImage = new ImageView[GameParameters.scenarios_size];

        // Find the scenario image views
        for (int i = 0; i < scenariosImage.length; i++)
        {
            String name = "scenario" + String.valueOf(i + 1);
            // Ids are looked up by name so that the number of slots follows scenarios_size;
            // getIdentifier returns 0 when no resource has that name, and null entries are skipped
            // in the loop below.
            int id = getResources().getIdentifier(name, "id", getPackageName());
            scenariosImage[i] = (ImageView) findViewById(id);
        }

        ImageView backScenario = (ImageView) findViewById(R.id.BackButtonScenarios);
        if (backScenario != null)
        {
            backScenario.setOnClickListener(this);
        }

        mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/china2.TTF");
        // Read once and used both for the on-screen counter and for the unlock rule further down.
        int totalMedalCountInt = ShowStatistics.getTotalMedalCount();
        if (font != null)
        {
            scenarioT = (TextView) findViewById(R.id.ScenariosText);
            if (scenarioT != null)
                scenarioT.setTypeface(font);

            // set medal count
            totalMedalCount = (TextView) findViewById(R.id.totalMedalCount);
            if (totalMedalCount != null)
            {
                totalMedalCount.setTypeface(font);
                String strTotalMedalCount = String.valueOf(totalMedalCountInt);
                totalMedalCount.setText(strTotalMedalCount);
            }

            totalMedalText = (TextView) findViewById(R.id.totalMedalText);
            if (totalMedalText != null)
                totalMedalText.setTypeface(font);
        }
        
        if(MainMenuScreen.showLogHEapSize)
        	Log.i("SSc 121", "after find" + String.valueOf(MainMenuScreen.vr.getExternalBytesAllocated()));


        // set pictures and listeners, count opened scenarios
        boolean canOpenNewScenario = false;
        int openedScenarios = 0;
        // First pass. Open scenarios get the _off picture and hidden lock icon and text, and they
        // get a click listener only while MainMenuScreen.canPlay holds. Closed scenarios get the
        // _closed picture and keep their lock text, styled with the font.
        for (int i = 0; i < scenariosImage.length; i++)
        {
            if (scenariosImage[i] != null)
            {
                // get text on screen
                String textId = "scenario" + (i + 1) + "_lock_text";
                TextView lockText = (TextView) findViewById(getResources().getIdentifier(textId,
                                                                                        "id",
                                                                                        getPackageName()));
                if (GameParameters.scenarios.get(i).isOpen)
                {
                    openedScenarios++;
                    // set listener
                    if (MainMenuScreen.canPlay)
                        scenariosImage[i].setOnClickListener(this);
                    // set pic
                    String image_name = "select_scenario_picto_" + String.valueOf(i + 1) + "_off";
                    int image_id = getResources().getIdentifier(image_name,
                                                                "drawable",
                                                                getPackageName());
                    scenariosImage[i].setImageResource(image_id);

                    // get icon on screen
                    String imageLockId = "scenario" + (i + 1) + "_lock";
                    ImageView scenarioLock = (ImageView) findViewById(getResources().getIdentifier(imageLockId,
                                                                                                   "id",
                                                                                                   getPackageName()));
                    if (scenarioLock != null)
                    {
                        scenarioLock.setVisibility(View.INVISIBLE);
                    }
                    if (lockText != null)
                    {
                        lockText.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    String image_name = "select_scenario_picto_" + String.valueOf(i + 1) + "_closed";
                    int image_id = getResources().getIdentifier(image_name,
                                                                "drawable",
                                                                getPackageName());
                    scenariosImage[i].setImageResource(image_id);

                    // set font on lock text
                    if (lockText != null && font != null)
                    {
                        lockText.setTypeface(font);
                    }
                }
            }
        }

        // Unlock rule. With one scenario open, 30 medals are enough. Otherwise integer division
        // gives one step per 60 medals: two open need 60 (60/60 + 1 = 2), three open need 120, and
        // 59 medals with two open give 0 + 1 = 1, which fails. With no scenario open the condition
        // holds for any non-negative count.
        switch (openedScenarios)
        {
            // if we opened only first scenario
            case 1:
                if (totalMedalCountInt >= 30)
                {
                    canOpenNewScenario = true;
                }
                break;
            default:
                if ((totalMedalCountInt / 60) + 1 >= openedScenarios)
                {
                    canOpenNewScenario = true;
                }
                break;
        }

        // set text on images and enable click
        int scenariosSize = GameParameters.scenarios.size();
        // Second pass over closed scenarios. When the rule passed, every closed scenario shows a
        // yellow "open!" and becomes clickable, not only the next one in order; otherwise its lock
        // text shows the medal target.
        for (int i = 0; i < scenariosSize; i++)
        {
            Scenario scenario = GameParameters.scenarios.get(i);
            if (!scenario.isOpen)
            {
                // get text on screen
                String textId = "scenario" + (i + 1) + "_lock_text";
                TextView lockText = (TextView) findViewById(getResources().getIdentifier(textId,
                                                                                        "id",
                                                                                        getPackageName()));
                if (canOpenNewScenario)
                {
                    if (lockText != null)
                    {
                        lockText.setText("open!");
                        lockText.setTextColor(Color.YELLOW);
                    }
                    scenariosImage[i].setOnClickListener(this);
                }
                else if (openedScenarios > 1 && lockText != null)
                {
                    // Shows the same threshold the rule uses, (openedScenarios - 1) * 60: for
                    // example 120 with three open. With one open, the layout's own lock text is
                    // left unchanged.
                    lockText.setText("" + ((openedScenarios - 1) * 60));
                }
            }
        }// end for i
        if(MainMenuScreen.showLogHEapSize)
        	Log.i("SSc 174", ""+String.valueOf(MainMenuScreen.vr.getExternalBytesAllocated()));
    }// end onCreate

    /**
     * Finds the clicked scenario by rebuilding each picture's id from its name and comparing it
     * with the view's id; the back button only finishes the activity.
     */
    public void onClick(View v)
    {
        if (v.getId() != R.id.BackButtonScenarios)
        {
            for (int i = 0; i < scenariosImage.length; i++)
            {
                String name = "scenario" + String.valueOf(i + 1);
                int id = getResources().getIdentifier(name,
                                                      "id",
                                                      getPackageName());
                if (v.getId() == id)
                {
                	Scenario scenario = GameParameters.scenarios.get(i);
                    // A closed scenario can reach this point only through the listener added by
                    // the unlock rule. Opening it also opens its first level, and both the
                    // scenario list file and this scenario's own file are written before the
                    // picture switches to _off.
                    if (!scenario.isOpen)
                    {
                    	scenario.isOpen = true;
                    	scenario.levels.get(0).isOpen = true;
                        XMLScenarioRW.writeScenariosFile(this);
                        XMLScenarioRW.writeScenarioFile(this, scenario);
                        
                        String image_name = "select_scenario_picto_" + String.valueOf(i + 1) + "_off";
                        int image_id = getResources().getIdentifier(image_name,
                                                                    "drawable",
                                                                    getPackageName());
                        scenariosImage[i].setImageResource(image_id);
                    }
                    // The choice is stored as an index, in preferences and as currentScenario;
                    // SelectLevels itself is started only from onAnimationEnd.
                    Intent intent = new Intent(SelectScenarios.this, SelectLevels.class);
                    GameParameters.indexCurrentScenario = i;
                    GameParameters.setCurrentScenarioInPreferences(this);
                    GameParameters.currentScenario = scenario;
                    
                    onClicked = v;
                    mFadeOutAnimation.setAnimationListener(new StartActivityAfterAnimation(intent));
                    // The fade plays first; navigation happens in the listener when it ends.
                    scenariosImage[i].startAnimation(mFadeOutAnimation);
                    GameParameters.checkIndexScenario();
                    // Stops at the first matching id.
                    return;
                }// end if for id
            }// end for i
        }
        else
        {
            // Finishes without touching MusicManager.musicKeepPlaying, so onStop decides from the
            // flag's current value whether the music is released.
            onClicked = v;
            finish();
        }
    }// End of onClick

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = true;
        // The back key sets musicKeepPlaying so that this activity's onStop keeps the shared music
        // for the screen returned to instead of releasing it. Auto-repeat presses and other keys
        // go to the default handling.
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

    /**
     * Performs the deferred navigation once the fade-out ends; the repeat and start callbacks do
     * nothing.
     */
    protected class StartActivityAfterAnimation implements Animation.AnimationListener
    {
        private Intent mIntent;

        StartActivityAfterAnimation(Intent intent)
        {
            mIntent = intent;
        }

        /**
         * Hides the faded picture, starts SelectLevels and finishes this screen. It then sets
         * musicKeepPlaying, which the framework's later onStop call reads, so the music carries
         * over to SelectLevels.
         */
        public void onAnimationEnd(Animation animation)
        {
            onClicked.setVisibility(View.INVISIBLE);
            onClicked.clearAnimation();
            System.gc();
            startActivity(mIntent);
            finish();
            MusicManager.musicKeepPlaying = true;
        }

        public void onAnimationRepeat(Animation animation)
        {

        }

        public void onAnimationStart(Animation animation)
        {

        }
    }

    /**
     * The Flurry session starts here and ends in onPause, giving one session for each period the
     * screen is in front.
     */
    public void onResume()
    {
    	FlurryAgent.onStartSession(getBaseContext(), Constants.FLURRY_APP_ID);
    	if(MainMenuScreen.showLogActivity)
    	 Log.i("-", "onResume SelectScenario");
    	if(MainMenuScreen.showLogMusic)
    	 Log.i("-", "before musicKeepPlaying=" + String.valueOf(MusicManager.musicKeepPlaying)
    			 +"\n musicInit="+String.valueOf(MainMenuScreen.musicInit) );
    	// On the first resume after the music was released, this creates the track, applies the
    	// sound settings from preferences (sound on by default, volumes default to 1), sets
    	// looping and plays. An exception thrown before musicInit is set leaves it false, so the
    	// next resume tries again.
    	if(!MainMenuScreen.musicInit)
    	{
	    	try
	    	{
	    		MainMenuScreen.music = MusicFactory.createMusicFromResource(MainMenuScreen.MM,this, R.raw.music);
	    		
	    		MainMenuScreen.soundOn = Preferences.getSettingsApp(SelectScenarios.this).getBoolean("soundOn", true);
	            if(MainMenuScreen.soundOn == true)
	            {
	            	MainMenuScreen.musicVolume = Preferences.getSettingsApp(SelectScenarios.this).getFloat("musicVolume", 1f);
	                MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
	                
	                MainMenuScreen.effectVolume = Preferences.getSettingsApp(SelectScenarios.this).getFloat("effectVolume", 1f);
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
			// Arriving from another screen of the app: the settings are read again so that changes
			// made there take effect.
			if(MusicManager.musicKeepPlaying)
	    	 {
	    		MainMenuScreen.soundOn = Preferences.getSettingsApp(SelectScenarios.this).getBoolean("soundOn", true);
	            if(MainMenuScreen.soundOn == true)
	            {
	            	MainMenuScreen.musicVolume = Preferences.getSettingsApp(SelectScenarios.this).getFloat("musicVolume", 1f);
	                MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
	                
	                MainMenuScreen.effectVolume = Preferences.getSettingsApp(SelectScenarios.this).getFloat("effectVolume", 1f);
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
    	}
    	
    	// Resumes the track paused in onPause whenever it exists, whichever branch ran above.
    	if(MainMenuScreen.music != null)
    		MainMenuScreen.music.play();
    	
    	if(MainMenuScreen.showLogMusic)
       	  Log.i("-", "after musicKeepPlaying=" + String.valueOf(MusicManager.musicKeepPlaying)+"\n musicInit="+String.valueOf(MainMenuScreen.musicInit) );
    	super.onResume();
    }
    
    /**
     * musicKeepPlaying works as a one-shot flag. If it is set, it is cleared and the music
     * survives. If not, all music is released, musicInit is reset so that the next onResume
     * recreates the track, and BatteryManager is cleaned up.
     */
    public void onStop()
    {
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
    	// Clears the references this activity holds; scenariosImage and the animation must not be
    	// used after this point.
    	for (int i = 0; i < scenariosImage.length; i++)
	    {
    		scenariosImage[i] = null;
	    }
	    scenariosImage = null;
	    onClicked = null;
	    scenarioT = null;
	    mFadeOutAnimation = null;
	    
        super.onDestroy();
    }

    public void onPause()
    {
    	// Ends the Flurry session opened in onResume and pauses the shared track, which onResume
    	// plays again.
    	FlurryAgent.onEndSession(getBaseContext());
	    if (MainMenuScreen.music != null) MainMenuScreen.music.pause();
    	super.onPause();
    }
}
