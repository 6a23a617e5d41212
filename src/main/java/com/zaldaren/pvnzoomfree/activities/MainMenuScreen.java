/*
 * Main menu activity of the game: it builds the button layout, sends taps to the scenario
 * selection, options and about screens or to a quit dialog, and owns the looping background music
 * shared by the menu screens. State is shared through static fields (the current activity, the
 * music, the volumes, the sound flag, the screen size and the debug log switches).
 * MusicManager.musicKeepPlaying carries a decision between lifecycle calls. Buttons that open
 * another menu screen set it so onStop keeps the player alive. onResume then creates the music,
 * reapplies stored volumes to it, or rebuilds it after an IllegalStateException.
 */
package com.zaldaren.pvnzoomfree.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.zaldaren.ad.AdBanner;
import com.zaldaren.crossreference.ZaldarenCRBanner;
import com.zaldaren.pvnzoomfree.BatteryManager;
import com.zaldaren.pvnzoomfree.Constants;
import com.zaldaren.pvnzoomfree.Game;
import com.zaldaren.pvnzoomfree.MemoryGarbageCollector;
import com.zaldaren.pvnzoomfree.R;
import com.zaldaren.pvnzoomfree.SoundSystem;
import com.zaldaren.pvnzoomfree.audio.Music;
import com.zaldaren.pvnzoomfree.audio.MusicFactory;
import com.zaldaren.pvnzoomfree.audio.MusicManager;
import com.zaldaren.pvnzoomfree.utils.Preferences;

import dalvik.system.VMRuntime;

import java.io.IOException;

public class MainMenuScreen extends Activity
  {
    
    /**
     * Set in onCreate and again when the quit dialog is built. The preference calls in onResume
     * and in the sound listener read settings through this field rather than through this, so it
     * must point at a live instance.
     */
    public static MainMenuScreen activity;
    /**
     * Filled once per process: onCreate measures the display only while this is null, so
     * Game.mWidth and Game.mHeight keep the first measured values across later recreations.
     */
    public static DisplayMetrics dm;
    /**
     * The single looping menu track. onResume replaces it whenever it creates a new one from
     * R.raw.music through MM.
     */
    public static Music music;
    
    /**
     * Live volumes. They are 0 while sound is off; while it is on they hold the stored preference
     * values, which default to 1.0f when unset.
     */
    public static float musicVolume;
    public static float effectVolume;
    
    /**
     * Passed to MusicFactory for every music creation. onStop calls releaseAll on it when the
     * music should not outlive the activity.
     */
    public static final MusicManager MM = new MusicManager();
    /**
     * True once onResume has created the music and set it looping. onStop clears it after
     * releasing, so the next onResume builds a fresh player.
     */
    public static boolean musicInit;
    
    /**
     * Set when replaying the existing player throws IllegalStateException. A resume that sees it
     * true builds the music again before doing anything else.
     */
    public static boolean needRebootSound = false;
    
    /**
     * Debug switches, all false here; each one gates a group of Log.i calls.
     */
    public static boolean showLog = false;
    public static boolean showLogForce = false;
    public static boolean showLogKillObj = false;
    
    public static boolean showLogNextLevel = false;
    public static boolean showLogButton = false;
    public static boolean showLogLoadLevel = false;
    public static boolean showLogTouchEvent = false;
    public static boolean showLogActivity = false;
    public static boolean showLogMemory = false;
    public static boolean showLogMusic = false;
    public static boolean showLogHEapSize = false;
    public static boolean showLogScore = false;
    public static boolean showLogLauncher = false;
    public static boolean showLogDrawGras = false;
    public static boolean showLogCamera = false;
    
    /**
     * Checked by the play, options and about listeners; while it is false, taps on those buttons
     * do nothing.
     */
    public static boolean canPlay = true;
    public static MemoryGarbageCollector gmc = new MemoryGarbageCollector();
    public static int dialog = -1;
    /**
     * Parsed once at class load from the string form of the SDK level.
     */
    public static int versionSDK = Integer.valueOf( Build.VERSION.SDK );
    /**
     * Mirror of the "soundOn" preference (default true). It is refreshed on each music setup in
     * onResume and flipped by the sound button.
     */
    public static boolean soundOn;
    /**
     * Runtime handle, used in this class only for the heap-size log lines.
     */
    public static VMRuntime vr;
    
    /**
     * Ids handed to showDialog and resolved in onCreateDialog; QUIT is the only one.
     */
    private static final class Dialogs
      {
        public static final int QUIT = 0;
      }
    
    /**
     * The framework calls this the first time showDialog is used with an id. QUIT builds a
     * QuitDialog with the dialog theme and points activity back at this instance. Any other id
     * returns null, so no dialog appears.
     */
    @Override
    protected Dialog onCreateDialog( int id )
      {
        switch ( id )
          {
            case Dialogs.QUIT:
                activity = this;
                return new QuitDialog( this, R.style.Theme_Dialog );
          
            default:
                return null;
          }
      
      }
    
    /**
     * Will be set during "onClick" method and used in animation listener
     */
    private View onClicked;
    
    /**
     * Starts activity passed as parameter after the current activity finish animation
     */
    
    protected class StartActivityAfterAnimation implements Animation.AnimationListener
      {
        private Intent mIntent;
        
        StartActivityAfterAnimation( Intent intent )
          {
            mIntent = intent;
          }
        
        /**
         * Reads the id of onClicked, which must be set before the animation ends. It hides the two
         * menu buttons that were not tapped and stops their animations. An id outside the three
         * cases leaves every button as it was. It then requests a collection and starts the stored
         * intent.
         */
        public void onAnimationEnd( Animation animation )
          {
            switch ( onClicked.getId() )
              {
                case R.id.PlayButton:
                    {
                      mOptionsButton.setVisibility( View.INVISIBLE );
                      mOptionsButton.clearAnimation();
                      
                      mAboutButton.setVisibility( View.INVISIBLE );
                      mAboutButton.clearAnimation();
                      
                      break;
                    }
                case R.id.OptionButton:
                    {
                      mPlayButton.setVisibility( View.INVISIBLE );
                      mPlayButton.clearAnimation();
                      
                      mAboutButton.setVisibility( View.INVISIBLE );
                      mAboutButton.clearAnimation();
                      
                      break;
                    }
                case R.id.AboutButton:
                    {
                      mPlayButton.setVisibility( View.INVISIBLE );
                      mPlayButton.clearAnimation();
                      
                      mOptionsButton.setVisibility( View.INVISIBLE );
                      mOptionsButton.clearAnimation();
                      
                      break;
                    }            
              }
            System.gc();
            
            startActivity( mIntent );
          }
        
        public void onAnimationRepeat( Animation animation )
          {
          }
        
        public void onAnimationStart( Animation animation )
          {
          }
      }
    
    /**
     * Pause state, to avoid clicking several times on the buttons
     */
    private boolean mPaused;
    
    private ImageView mPlayButton;
    private ImageView mOptionsButton;
    private ImageView mAboutButton;
    private ImageView mExitButton;
    private ImageView mSoundButton;
    Button soundButton;

    /**
     * A tap counts only while mPaused is false. mPaused is set after SelectScenarios starts, so a
     * second tap before the next onResume is ignored. musicKeepPlaying tells onStop to leave the
     * music running for the next screen.
     */
    private View.OnClickListener sPlayButtonListener = new View.OnClickListener()
      {
        public void onClick( View v )
          {
            if ( !mPaused && canPlay )
              {
                onClicked = v;
                Intent i = new Intent( getBaseContext(), SelectScenarios.class );
                
                System.gc();
                startActivity( i );
                mPaused = true;
                
                MusicManager.musicKeepPlaying = true;
              }
          }
      };
    /**
     * Same guard and music handling as the play button, opening the Options screen.
     */
    private View.OnClickListener sOptionButtonListener = new View.OnClickListener()
      {
        public void onClick( View v )
          {
            if ( !mPaused && canPlay )
              {
                onClicked = v;
                Intent i = new Intent( getBaseContext(), Options.class );
                
                System.gc();
                
                startActivity( i );
                
                mPaused = true;
                
                MusicManager.musicKeepPlaying = true;
              }
          }
      };
    /**
     * Same guard and music handling as the play button, opening the About screen.
     */
    private View.OnClickListener sAboutButtonListener = new View.OnClickListener()
      {
        public void onClick( View v )
          {
            if ( !mPaused && canPlay )
              {
                onClicked = v;
                Intent i = new Intent( getBaseContext(), About.class );
                
                System.gc();
                
                startActivity( i );
                
                mPaused = true;
                
                MusicManager.musicKeepPlaying = true;
              }
          }
      };
    /**
     * Clears musicKeepPlaying before showing the quit dialog, so if the activity then stops,
     * onStop releases the music. There is no mPaused or canPlay check here.
     */
    private View.OnClickListener sExitButtonListener = new View.OnClickListener()
      {
        public void onClick( View v )
          {
            MusicManager.musicKeepPlaying = false;
            showDialog( Dialogs.QUIT );
          }
      };
    
    /**
     * Only the first Back press (repeat count 0) opens the quit dialog; held-key repeats and other
     * keys get the default handling. Returning true consumes the press, so Back never finishes the
     * activity directly. Unlike the exit button, it sets musicKeepPlaying, so a following onStop
     * keeps the music.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
      {
        boolean handled = false;
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
          {
            showDialog( Dialogs.QUIT );
            MusicManager.musicKeepPlaying = true;
            handled = true;
          }
        else
          {
            handled = super.onKeyDown( keyCode, event );
          }
        return handled;
      }
    
    @Override
    public void onCreate( Bundle savedInstanceState )
      {
        // Assigned before any code that reads preferences through the static field.
        activity = this;
        vr = VMRuntime.getRuntime();
        
        if ( showLogActivity )
          Log.i( "", "MainMenu oncreate" );
        if ( showLogHEapSize )
          Log.i( "MM 238", "start create" + String.valueOf( vr.getExternalBytesAllocated() ) );
          super.onCreate( savedInstanceState );
        
        setContentView( R.layout.mainmenu );
        
        // Both preference setups run before the getSettingsApp read for the sound icon below.
        Preferences.initApp(this);
        
        Preferences.init( this );
        
        // Stays true until onResume clears it, so taps that arrive before the activity resumes are
        // ignored.
        mPaused = true;
        
        mPlayButton = ( ImageView ) findViewById( R.id.PlayButton );
        mOptionsButton = ( ImageView ) findViewById( R.id.OptionButton );
        mAboutButton = ( ImageView ) findViewById( R.id.AboutButton );
        mExitButton = ( ImageView ) findViewById( R.id.ExitButton );
        mSoundButton = ( ImageView ) findViewById( R.id.SoundButton );
        
        // A lookup returns null when the layout has no view with that id; listeners are attached
        // only to views that were found.
        if ( mPlayButton != null )
          mPlayButton.setOnClickListener( sPlayButtonListener );
        if ( mAboutButton != null )
          mAboutButton.setOnClickListener( sAboutButtonListener );
        if ( mOptionsButton != null )
          mOptionsButton.setOnClickListener( sOptionButtonListener );
        if ( mExitButton != null )
          mExitButton.setOnClickListener( sExitButtonListener );
        
        if ( showLogHEapSize )
          Log.i( "MM 259", "after find" + String.valueOf( vr.getExternalBytesAllocated() ) );
          
        if ( mSoundButton != null )
          {
            // The icon reflects the stored "soundOn" value, which is true when the key is unset.
            if ( Preferences.getSettingsApp( this ).getBoolean( "soundOn", true ) )
              {
                mSoundButton.setImageResource( R.drawable.main_menu_sound_on );
              }
            else
              {
                mSoundButton.setImageResource( R.drawable.main_menu_sound_off );
              }
            mSoundButton.setOnClickListener( sSoundButtonListener );
          }
        
        // Attaches the store-link listeners to the two icons if they are present in the layout.
        ImageView iconNinjaBreakout = ( ImageView ) findViewById( R.id.RefNinjaBreakout );
        if ( iconNinjaBreakout != null )
          {
            iconNinjaBreakout.setOnClickListener( linkNinjaBreakout );
          }
        
        ImageView iconPandaShooter = ( ImageView ) findViewById( R.id.RefShooter );
        if ( iconPandaShooter != null )
          {
            iconPandaShooter.setOnClickListener( linkPandaShooterFREE );
          }
        
        // Worked example: portrait metrics of 480x800 give Game.mWidth 800 and Game.mHeight 480,
        // and landscape metrics of 800x480 give the same pair.
        if ( dm == null )
          {
            dm = new DisplayMetrics();
              
            getWindowManager().getDefaultDisplay().getMetrics( dm );
            // The game always runs in landscape: the longer side is the width
            if ( dm.widthPixels > dm.heightPixels )
              {
                Game.mHeight = dm.heightPixels;
                Game.mWidth = dm.widthPixels;
              }
            else
              {
                Game.mWidth = dm.heightPixels;
                Game.mHeight = dm.widthPixels;
              }
          }
          
        if ( showLogHEapSize )
          Log.i( "MM 307", "before bitmap" + String.valueOf( vr.getExternalBytesAllocated() ) );
          
          if ( showLogHEapSize )
            {
              Log.i( "MM 339", "end create" + String.valueOf( vr.getExternalBytesAllocated() ) );
              Log.i( "MM 348",
                " free=" + String.valueOf( Runtime.getRuntime().freeMemory() ) + " availproc="
                          + String.valueOf( Runtime.getRuntime().availableProcessors() ) + " max="
                          + String.valueOf( Runtime.getRuntime().maxMemory() ) + " total="
                          + String.valueOf( Runtime.getRuntime().totalMemory() ) );
            }
          
        // Ad setup runs only when the global ad flag is on.
        if ( AdBanner.SHOW_ADV_GLOBAL )
          {
            AdBanner.initializeAd( this );
          }
      }
    
    
    
    @Override
    public void onConfigurationChanged( Configuration newConfig )
      {
        super.onConfigurationChanged( newConfig );
        
      }
    
    /**
     * Drops the references to the menu views, the last tapped view and the sound Button, so they
     * are no longer held through this object. Static fields are left untouched.
     */
    private void destroyResources()
      {
        if ( MainMenuScreen.showLogHEapSize )
          Log.i( "MM 355", "destroy " + String.valueOf( MainMenuScreen.vr.getExternalBytesAllocated() ) );
        
        mPlayButton = null;
        mOptionsButton = null;
        mAboutButton = null;
        mExitButton = null;
        mSoundButton = null;
        
        onClicked = null;
        soundButton = null;
        if ( MainMenuScreen.showLogHEapSize )
          Log.i( "MM 375", "destroyResources " + String.valueOf( MainMenuScreen.vr.getExternalBytesAllocated() ) );
      }
    
    /**
     * Consumes musicKeepPlaying. If another menu screen was opened, the flag is reset and the
     * music is left alone. Otherwise all music from MM is released, musicInit is cleared so the
     * next onResume recreates it, and BatteryManager is cleaned up.
     */
    @Override
    public void onStop()
      {
        if ( showLogActivity )
          Log.i( "", "MainMenu onStop" );
        if ( showLogMusic )
          Log.i( "MM 322",
            "before musicKeepPlaying=" + String.valueOf( MusicManager.musicKeepPlaying ) + " musicInit="
                    + String.valueOf( musicInit ) );
        if ( MusicManager.musicKeepPlaying )
          {
            MusicManager.musicKeepPlaying = false;
          }
        else
          {
            MM.releaseAll();
            musicInit = false;
            BatteryManager.cleanup();
          }
        if ( showLogMusic )
          Log.i( "MM 332",
            "after musicKeepPlaying=" + String.valueOf( MusicManager.musicKeepPlaying ) + " musicInit="
                    + String.valueOf( musicInit ) );
                    
                    super.onStop();
          }
    
    @Override
    public void onDestroy()
      {
        if ( showLogActivity )
          Log.i( "", "MainMenu onDestroy" );
        destroyResources();
        super.onDestroy();
      }
    
    /**
     * Ends the Flurry session that onResume started and pauses the music. Releasing the music is
     * left to onStop.
     */
    @Override
    public void onPause()
      {
        FlurryAgent.onEndSession( getBaseContext() );
        if ( showLogActivity )
          Log.i( "", "MainMenu onPause" );
        // music is null here if every creation in onResume failed.
        if ( music != null )
          music.pause();
        if ( showLogHEapSize )
          Log.i( "MM 373", "" + String.valueOf( vr.getExternalBytesAllocated() ) );
        if ( showLogMusic )
          Log.i( "onPause 379", "mv=" + String.valueOf( music.getVolume() ) + " eV="
            + String.valueOf( SoundSystem.sm.getMasterVolume() ) );
        
        super.onPause();
      }
    
    /**
     * Takes one of four paths: rebuild when needRebootSound is set; first creation when musicInit
     * is false; reapply preferences and replay when musicKeepPlaying is set; otherwise just resume
     * the existing music. For example, after Home, onStop released everything and cleared
     * musicInit, so this call creates a new player. Each creation path sets looping and musicInit.
     */
    @Override
    public void onResume()
      {
        FlurryAgent.onStartSession( getBaseContext(), Constants.FLURRY_APP_ID );
        if ( showLogActivity )
          Log.i( "", "MainMenu onResume" );
        if ( showLogMusic )
          Log.i( "", "onResume before musicKeepPlaying=" + String.valueOf( MusicManager.musicKeepPlaying )
                  + " musicInit=" + String.valueOf( musicInit ) );
        // The flag is cleared before the attempt, so a failure in this branch is swallowed and
        // does not route the next resume through here again.
        if ( needRebootSound )
          {
            needRebootSound = false;
            try
              {
                music = MusicFactory.createMusicFromResource( MM, this, R.raw.music );
                
                soundOn = Preferences.getSettingsApp( MainMenuScreen.activity ).getBoolean( "soundOn", true );
                mSoundButton = ( ImageView ) findViewById( R.id.SoundButton );
                // With sound off the player is still created and started, at volume 0, so the
                // sound button can unmute it later without recreating it.
                if ( soundOn )
                  {
                    musicVolume = Preferences.getSettingsApp( activity ).getFloat( "musicVolume", 1.0f );
                    music.setVolume( musicVolume );
                    effectVolume = Preferences.getSettingsApp( activity ).getFloat( "effectVolume", 1.0f );
                    SoundSystem.sm.setMasterVolume( effectVolume );
                    if ( mSoundButton != null )
                      {
                        mSoundButton.setImageResource( R.drawable.main_menu_sound_on );
                      }
                  }
                else
                  {
                    musicVolume = 0.0f;
                    effectVolume = 0.0f;
                    music.setVolume( musicVolume );
                    SoundSystem.sm.setMasterVolume( effectVolume );
                    if ( mSoundButton != null )
                      {
                        mSoundButton.setImageResource( R.drawable.main_menu_sound_off );
                      }
                  }
                // musicInit is set before play, so if play throws, the empty catch leaves it true.
                musicInit = true;
                music.setLooping( true );
                music.play();
              }
            catch ( Exception e )
              {
              }
          }
        else
          {
            // First creation after process start, or after onStop released the music.
            if ( !musicInit )
              {
                try
                  {
                    music = MusicFactory.createMusicFromResource( MM, this, R.raw.music );
                    
                    soundOn = Preferences.getSettingsApp( MainMenuScreen.activity ).getBoolean( "soundOn", true );
                    mSoundButton = ( ImageView ) findViewById( R.id.SoundButton );
                    if ( soundOn )
                      {
                        musicVolume = Preferences.getSettingsApp( activity ).getFloat( "musicVolume", 1.0f );
                        music.setVolume( musicVolume );
                        effectVolume = Preferences.getSettingsApp( activity ).getFloat( "effectVolume", 1.0f );
                        SoundSystem.sm.setMasterVolume( effectVolume );
                        if ( mSoundButton != null )
                          {
                            mSoundButton.setImageResource( R.drawable.main_menu_sound_on );
                          }
                      }
                    else
                      {
                        musicVolume = 0.0f;
                        effectVolume = 0.0f;
                        music.setVolume( musicVolume );
                        SoundSystem.sm.setMasterVolume( effectVolume );
                        if ( mSoundButton != null )
                          {
                            mSoundButton.setImageResource( R.drawable.main_menu_sound_off );
                          }
                      }
                      
                    musicInit = true;
                    music.setLooping( true );
                    music.play();
                  }
                catch ( Exception e )
                  {
                    e.getMessage();
                  }
              }
            else if ( MusicManager.musicKeepPlaying )
              {
                try
                  {
                    soundOn = Preferences.getSettingsApp( MainMenuScreen.activity ).getBoolean( "soundOn", true );
                    mSoundButton = ( ImageView ) findViewById( R.id.SoundButton );
                    
                    if ( soundOn )
                      {
                        musicVolume = Preferences.getSettingsApp( activity ).getFloat( "musicVolume", 1.0f );
                        music.setVolume( musicVolume );
                        effectVolume = Preferences.getSettingsApp( activity ).getFloat( "effectVolume", 1.0f );
                        SoundSystem.sm.setMasterVolume( effectVolume );
                        if ( mSoundButton != null )
                          {
                            mSoundButton.setImageResource( R.drawable.main_menu_sound_on );
                          }
                      }
                    else
                      {
                        musicVolume = 0.0f;
                        effectVolume = 0.0f;
                        music.setVolume( musicVolume );
                        SoundSystem.sm.setMasterVolume( effectVolume );
                        if ( mSoundButton != null )
                          {
                            mSoundButton.setImageResource( R.drawable.main_menu_sound_off );
                          }
                      }
                    
                    music.play();
                    
                  }
                catch ( IllegalStateException e )
                  {
                    Log.i( "", "catch" );
                    needRebootSound = true;
                    Log.i( "", "catch2" );
                    e.printStackTrace();
                  }
                // The player was in an invalid state: create the music again
                if ( needRebootSound )
                  {
                    try
                      {
                        needRebootSound = false;
                        music = MusicFactory.createMusicFromResource( MM, this, R.raw.music );
                        
                        soundOn = Preferences.getSettingsApp( MainMenuScreen.activity ).getBoolean( "soundOn", true );
                        mSoundButton = ( ImageView ) findViewById( R.id.SoundButton );
                        if ( soundOn )
                          {
                            musicVolume = Preferences.getSettingsApp( activity ).getFloat( "musicVolume", 1.0f );
                            music.setVolume( musicVolume );
                            effectVolume = Preferences.getSettingsApp( activity ).getFloat( "effectVolume", 1.0f );
                            SoundSystem.sm.setMasterVolume( effectVolume );
                            if ( mSoundButton != null )
                              {
                                mSoundButton.setImageResource( R.drawable.main_menu_sound_on );
                              }
                          }
                        else
                          {
                            musicVolume = 0.0f;
                            effectVolume = 0.0f;
                            music.setVolume( musicVolume );
                            SoundSystem.sm.setMasterVolume( effectVolume );
                            if ( mSoundButton != null )
                              {
                                mSoundButton.setImageResource( R.drawable.main_menu_sound_off );
                              }
                          }
                        
                        musicInit = true;
                        music.setLooping( true );
                        music.play();
                        
                      }
                    catch ( IOException e1 )
                      {
                        e1.printStackTrace();
                      }
                  }
              }
            else
              {
                if ( music != null )
                  {
                    music.play();
                  }
              }
          }
        // From here on, taps on the play, options and about buttons are accepted again.
        mPaused = false;
        if ( showLogMusic )
          Log.i( "",
            "onResume mv=" + String.valueOf( music.getVolume() ) + " eV="
                    + String.valueOf( SoundSystem.sm.getMasterVolume() ) );
        if ( showLogMusic )
          Log.i( "", "onResume after musicKeepPlaying=" + String.valueOf( MusicManager.musicKeepPlaying ) + " musicInit="
                  + String.valueOf( musicInit ) );
        if ( showLogHEapSize )
          Log.i( "MM 482", "resime end" + String.valueOf( vr.getExternalBytesAllocated() ) );
          super.onResume();
        // The cross-reference banner is initialised and shown on every resume, using the short app
        // name and platform constants from AdBanner.
        ZaldarenCRBanner banner = ZaldarenCRBanner.getInstance();
        banner.initCRBanner( MainMenuScreen.this, AdBanner.APK_SHORT_NAME, AdBanner.PLATFORM );
        banner.showCRBanner();
      }
    
    /**
     * Toggles sound. Turning it off stores the current volumes before setting them to zero, so
     * turning it on can read them back. Example: musicVolume 0.7 is saved, the live value becomes
     * 0, and the next tap restores 0.7 from preferences. Effects go through SoundSystem.sm, and
     * the music is skipped when it is null.
     */
    private View.OnClickListener sSoundButtonListener = new View.OnClickListener()
      {
        public void onClick( View v )
          {
            if ( soundOn == true )
              {
                soundOn = false;
                Preferences.getEditerApp( MainMenuScreen.activity ).putBoolean( "soundOn", soundOn );
                Preferences.getEditerApp( MainMenuScreen.activity ).putFloat( "musicVolume", musicVolume );
                Preferences.getEditerApp( MainMenuScreen.activity ).putFloat( "effectVolume", effectVolume );
                Preferences.getEditerApp( MainMenuScreen.activity ).commit();
                musicVolume = 0.0f;
                if ( music != null )
                  music.setVolume( musicVolume );
                effectVolume = 0.0f;
                SoundSystem.sm.setMasterVolume( effectVolume );
                if ( mSoundButton != null )
                  {
                    mSoundButton.setImageResource( R.drawable.main_menu_sound_off );
                  }
              }
            else
              {
                soundOn = true;
                Preferences.getEditerApp( MainMenuScreen.activity ).putBoolean( "soundOn", soundOn );
                Preferences.getEditerApp( MainMenuScreen.activity ).commit();
                musicVolume = Preferences.getSettingsApp( MainMenuScreen.activity ).getFloat( "musicVolume", 1.0f );
                if ( music != null )
                  music.setVolume( musicVolume );
                effectVolume = Preferences.getSettingsApp( MainMenuScreen.activity ).getFloat( "effectVolume", 1.0f );
                SoundSystem.sm.setMasterVolume( effectVolume );
                if ( mSoundButton != null )
                  {
                    mSoundButton.setImageResource( R.drawable.main_menu_sound_on );
                  }
              }
          }
        
      };
    
    /**
     * Opens a store listing with an ACTION_VIEW intent on a market: URI. If nothing on the device
     * handles it, ActivityNotFoundException is caught and the tap has no effect.
     */
    private View.OnClickListener linkNinjaBreakout = new View.OnClickListener()
      {
        public void onClick( View v )
          {
            Log.i( "", "link panda clicked" );
            Uri uriVideo = Uri.parse( "market://details?id=com.zaldaren.tictactoefree2" );
            Intent intentMarket = new Intent( Intent.ACTION_VIEW ).setData( uriVideo );
            try
              {
                MainMenuScreen.activity.startActivity( intentMarket );
              }
            catch ( ActivityNotFoundException ex )
              {
                
              }
          }
      };
    
    /**
     * Same as the other link listener, with a different listing URI.
     */
    private View.OnClickListener linkPandaShooterFREE = new View.OnClickListener()
      {
        public void onClick( View v )
          {
            Log.i( "", "link panda clicked" );
            Uri uriVideo = Uri.parse( "market://details?id=com.zaldaren.ninjashooter" );
            Intent intentMarket = new Intent( Intent.ACTION_VIEW ).setData( uriVideo );
            try
              {
                MainMenuScreen.activity.startActivity( intentMarket );
              }
            catch ( ActivityNotFoundException ex )
              {
                
              }
          }
      };
  }
