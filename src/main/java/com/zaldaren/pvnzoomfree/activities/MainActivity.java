/*
 * Hosts the game on an OpenGL surface and steers it through the Android activity lifecycle.
 * onCreate measures the display as landscape, builds the Game and its GLrenderer, and attaches the
 * renderer to the surface view; it can also place an ad banner. Touch events go through a fixed
 * pool of reusable input objects into the game's control. The callbacks share public static flags
 * with the renderer and menus, and they poll GLrenderer.iterator_start before switching menu
 * pages. onResume and onStop manage the background music and sound volumes from stored
 * preferences, using musicInit and MusicManager.musicKeepPlaying.
 */
package com.zaldaren.pvnzoomfree.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.zaldaren.ad.AdBanner;
import com.zaldaren.ad.AdPopup;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.pvnzoomfree.BatteryManager;
import com.zaldaren.pvnzoomfree.Constants;
import com.zaldaren.pvnzoomfree.GLrenderer;
import com.zaldaren.pvnzoomfree.Game;
import com.zaldaren.pvnzoomfree.GameParameters;
import com.zaldaren.pvnzoomfree.InputObject;
import com.zaldaren.pvnzoomfree.R;
import com.zaldaren.pvnzoomfree.SoundSystem;
import com.zaldaren.pvnzoomfree.TextureLibrary;
import com.zaldaren.pvnzoomfree.audio.MusicFactory;
import com.zaldaren.pvnzoomfree.audio.MusicManager;
import com.zaldaren.pvnzoomfree.menu.Menu;
import com.zaldaren.pvnzoomfree.menu.MenuPagesList;
import com.zaldaren.pvnzoomfree.utils.Preferences;

import java.util.concurrent.ArrayBlockingQueue;

public class MainActivity extends Activity {

	/**
	 * Static, so these can be reached without an instance; activity is set to the newest instance
	 * in each onCreate.
	 */
	public static GLSurfaceView gameView;
	public static Game mGame;
	public static MainActivity activity;

	/**
	 * Each lifecycle callback sets its own flag; onResume and onDestroy also clear the others.
	 */
	public static boolean onCreate = false;
	public static boolean onPause = false;
	public static boolean onResume = false;
	public static boolean onStop = false;
	public static boolean onDestroy = false;
	/**
	 * Set true in onResume only when a pause came before it and the GL surface had already been
	 * created; cleared by onPause, onDestroy and resetParameters.
	 */
	public static boolean comeback_after_pause = false;
	public static boolean need_load_level = true;
	public static boolean configuration_changed = false;

	// Constants
	public static final int INPUT_QUEUE_SIZE = 30;
	public static GLrenderer gameRenderer;
	/**
	 * Holds idle InputObjects, each built with a reference to this queue; onTouchEvent blocks on
	 * it when all 30 are out.
	 */
	private ArrayBlockingQueue<InputObject> inputObjectPool;
	/**
	 * False until onResume builds the music track; onStop clears it when it releases all music.
	 */
	public static boolean musicInit = false;
	public ImageView loading;
	public RelativeLayout adContainer;
	private DisplayMetrics dm;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.main);
		// Runs on every creation, so a new instance starts without the comeback state and with a
		// level load requested.
		resetParameters();
		createInputObjectPool();
		gameView = (GLSurfaceView) findViewById(R.id.gravity);
		loading = (ImageView) findViewById(R.id.loading);
		// Asks for a config without a depth buffer; GLSurfaceView only accepts this before
		// setRenderer.
		gameView.setEGLConfigChooser(false);

		mGame = new Game();
		// get all default parameters
		if (dm == null) {
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Stores the longer side as width whatever the orientation, so a 480x800 portrait
			// reading gives mWidth 800, mHeight 480 and mRatio about 1.667.
			if (dm.widthPixels > dm.heightPixels) {
				Game.mHeight = dm.heightPixels;
				Game.mWidth = dm.widthPixels;
			} else {
				Game.mWidth = dm.heightPixels;
				Game.mHeight = dm.widthPixels;
			}
			Game.mRatio = (float) Game.mWidth / (float) Game.mHeight;
		}
		
		// The renderer gets the landscape size computed above; setRenderer comes last because it
		// starts the render thread, and by then the game already holds the renderer.
		gameRenderer = new GLrenderer(this, mGame, Game.mWidth, Game.mHeight);
		mGame.init(this, gameRenderer);
		gameView.setRenderer(gameRenderer);
		AdBanner.needRecreatePopup = true;
		// If we show ads globally
		if (AdBanner.SHOW_ADV_GLOBAL) {
			
			// The ad manager is static, so the ad SDK is set up only once per process, with the
			// startup interstitial turned off first.
			if (AdHandlerData.admanager == null) {
				AdBanner.showInterstitialOnStartup = false;
				AdBanner.initializeAd(this);
			}
			
			if (AdBanner.CREATE_BANNER_FOR_SCREENS && AdBanner.SHOW_ADV_GLOBAL) {
					adContainer = (RelativeLayout) findViewById(R.id.Ad);
					
					AdBanner.banner_Gravity = new AdHandlerLayout(
							this,
							"YOUR_ADHANDLER_APP_ID", "android",R.drawable.default_banner);
					Log.i("AdMobSDK", "banner new");
					
					AdBanner.banner_Gravity
					.setAutoRefresh(true);
					AdBanner.banner_Gravity
					.setFirstAdDelayed(false);
					// Android refuses to add a view that already has a parent, so any earlier
					// parent is emptied of all its children first.
					RelativeLayout parent = (RelativeLayout) AdBanner.banner_Gravity
							.getParent();
					if (parent != null)
						parent.removeAllViews();
					if (adContainer != null)
						adContainer
								.addView(
										AdBanner.banner_Gravity,
										AdHandlerData
												.getBannerWidth(MainActivity.this),
										AdHandlerData
												.getBannerHeight(MainActivity.this));
					AdBanner.banner_Gravity.setVisibility(View.INVISIBLE);
				}
			}
		

		if (MainMenuScreen.showLogActivity) {
			Log.i("", "onCreate end");
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		// Dialog ids are ordinals of DialogType, and an id outside that range throws before the
		// switch; only AD builds the AdPopup, and other types fall back to Activity's default.
		switch (DialogType.values()[id])
				{
		case AD:
			dialog=new AdPopup(this,R.style.Theme_Dialog);
				break;
				default:
					dialog= super.onCreateDialog(id);
					
		              break;
				}
               
		return dialog;
	}

	private void resetParameters() {
		comeback_after_pause = false;
		need_load_level = true;
	}

	private void createInputObjectPool() {

		inputObjectPool = new ArrayBlockingQueue<InputObject>(INPUT_QUEUE_SIZE);

		for (int i = 0; i < INPUT_QUEUE_SIZE; i++) {
			inputObjectPool.add(new InputObject(inputObjectPool));

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputObject input;
		try {
			// Blocks the UI thread while all pooled objects are in use; an interrupt drops this
			// event.
			input = inputObjectPool.take();

			input.useEvent(event);
			Game.gameControl.feedInput(input);

		} catch (InterruptedException e) {

		}
		
		// throttle the rate of touch events fed to the game
		try {
			// 45 ms per event caps intake at about 22 events a second and holds the UI thread for
			// that long.
			Thread.sleep(45);
		} catch (InterruptedException e) {

		}
		return true;
	}

	@Override
	public synchronized boolean onKeyDown(int keyCode,KeyEvent event) {
		boolean ret = true;
		if((keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) || keyCode == KeyEvent.KEYCODE_MENU)
		{
			
			while (GLrenderer.iterator_start)
			{
				try {
					this.wait(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(!GLrenderer.iterator_start)
			{
				if(Menu.currentPage==MenuPagesList.GAMEUI)
				{
					Menu.changeUIFromCurrentTo(MenuPagesList.PAUSEUI);
					Menu.currentPage=MenuPagesList.PAUSEUI;
					Menu.onUItouched=true;
				}
				else
				{
					if(Menu.currentPage==MenuPagesList.PAUSEUI)
					{
						
						Menu.changeUIFromCurrentTo(MenuPagesList.GAMEUI);
						Menu.currentPage=MenuPagesList.GAMEUI;
						Menu.onUItouched=false;
					}
				}
			}
		}
		else
		{
			
			ret=super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	public void onPause() {

		// Closes the Flurry session opened in onResume.
		FlurryAgent.onEndSession(getBaseContext());
		if (MainMenuScreen.showLogActivity) {
			Log.i("", "Game onPause");
		}
	
		// Loops until GLrenderer.iterator_start is false before touching menu state.
		while (GLrenderer.iterator_start) {
			try {
				this.wait(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		comeback_after_pause = false;
		onPause = true;
		onResume = false;
		if(!GLrenderer.iterator_start)
		{
			// Leaving mid-game forces the pause page unless Menu.isreset is set; other pages stay
			// as they are.
			if(!Menu.isreset)
			{
				if(Menu.currentPage==MenuPagesList.GAMEUI)
				{
					Menu.changeUIFromCurrentTo(MenuPagesList.PAUSEUI);
					Menu.currentPage=MenuPagesList.PAUSEUI;
					Menu.onUItouched=true;
				}
			}
		}

		if (MainMenuScreen.showLogMusic) {
			Log.i("Gravity 198", "before musicKeepPlaying="
					+ String.valueOf(MusicManager.musicKeepPlaying)
					+ " musicInit=" + String.valueOf(musicInit));
		}
		// Only pauses the track; onStop decides whether to release it.
		if (MainMenuScreen.music != null) MainMenuScreen.music.pause();
		if (MainMenuScreen.showLogMusic) {
			Log.i("Gravity 213", "after musicKeepPlaying="
					+ String.valueOf(MusicManager.musicKeepPlaying)
					+ " musicInit=" + String.valueOf(musicInit));
		}
		// Stops the GLSurfaceView render thread; paired with gameView.onResume in onResume.
		gameView.onPause();

		super.onPause();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (MainMenuScreen.showLogActivity) {
			Log.i("", "onConfigurationChanged MainActivity");
		}
		// Only records the change; onDestroy clears the flag again.
		configuration_changed = true;
	}

	@Override
	public void onResume() {
		FlurryAgent.onStartSession(getBaseContext(), Constants.FLURRY_APP_ID);
		if (MainMenuScreen.showLogActivity) {
			Log.i("", "onResume");
		}

		// Scenarios are static and loaded lazily, so a fresh process reloads them and the saved
		// current scenario here.
		if (GameParameters.scenarios == null) {
			GameParameters.loadScenarios(this);
			GameParameters.loadCurrentScenarioFromPreferences(this);
		}
		// When coming back from onStop, waits up to 500 ms on this activity's monitor before doing
		// any resume work.
		if (onStop) {
			try {
				synchronized (this) {
					this.wait(500);
				}
			} catch (Exception e) {
			}
		}

		if (onPause) {
			if (GLrenderer.surface_was_created) {
				comeback_after_pause = true;
				// Suppresses the ad in the pause page for this return; onStop clears it.
				AdBanner.not_show_after_pause_in_PauseUI = true;
			}
		}
		onPause = false;
		onStop = false;
		onDestroy = false;
		onResume = true;
		
		if (MainMenuScreen.showLogMusic) {
			Log.i("Gravity 227", "before musicKeepPlaying="
					+ String.valueOf(MusicManager.musicKeepPlaying)
					+ " musicInit=" + String.valueOf(musicInit));
		}
		// Runs on the first resume, or after onStop released the music. Builds the track from raw
		// resource music_scenario<index+1>, so index 0 gives music_scenario1. An exception before
		// musicInit is set leaves it false, so the next onResume tries again.
		if (!musicInit) {
			try {			
				String packegeName = getPackageName();
				String val = "music_scenario"
						+ String.valueOf((GameParameters.indexCurrentScenario + 1));
				int resId = getResources().getIdentifier(val, "raw",
						packegeName);


				MainMenuScreen.music = MusicFactory.createMusicFromResource(
						MainMenuScreen.MM, this, resId);
				

				// With sound off, both volumes are zeroed in memory only; the stored values stay.
				MainMenuScreen.soundOn = Preferences.getSettingsApp(this)
						.getBoolean("soundOn", true);
				if (MainMenuScreen.soundOn) {
					MainMenuScreen.musicVolume = Preferences
							.getSettingsApp(this).getFloat("musicVolume", 1.0f);
					MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
					MainMenuScreen.effectVolume = Preferences
							.getSettingsApp(this)
							.getFloat("effectVolume", 1.0f);
					SoundSystem.sm
							.setMasterVolume(MainMenuScreen.effectVolume);
				} else {
					MainMenuScreen.musicVolume = 0.0f;
					MainMenuScreen.effectVolume = 0.0f;
					MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
					SoundSystem.sm
							.setMasterVolume(MainMenuScreen.effectVolume);
				}
				musicInit = true;
				MainMenuScreen.music.setLooping(true);
				MainMenuScreen.music.play();
			

			} catch (Exception e) {
				e.getMessage();
			}
		
		} else {
			// Music handed on by the previous screen is kept, and only the preference volumes are
			// applied again.
			if (MusicManager.musicKeepPlaying) {
				

				MainMenuScreen.soundOn = Preferences.getSettingsApp(this)
						.getBoolean("soundOn", true);
				if (MainMenuScreen.soundOn) {
					MainMenuScreen.musicVolume = Preferences
							.getSettingsApp(this).getFloat("musicVolume", 1.0f);
					MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
					MainMenuScreen.effectVolume = Preferences
							.getSettingsApp(this)
							.getFloat("effectVolume", 1.0f);
					SoundSystem.sm
							.setMasterVolume(MainMenuScreen.effectVolume);
				} else {
					MainMenuScreen.musicVolume = 0.0f;
					MainMenuScreen.effectVolume = 0.0f;
					MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
					SoundSystem.sm
							.setMasterVolume(MainMenuScreen.effectVolume);
				}
				MainMenuScreen.music.play();
				
				
			}
			
		}
		// Plays whenever a track exists. When musicInit is set and musicKeepPlaying is false, this
		// call alone restarts the track paused in onPause.
		if (MainMenuScreen.music != null) {
			MainMenuScreen.music.play();
		}

		if (!SoundSystem.isInited) {
			SoundSystem.init(this);
		}
		if (onCreate) {

			
			onCreate = false;
			if (MainMenuScreen.showLogActivity) {
				Log.i("Gravity 311", "onCreate=" + String.valueOf(onCreate));
			}
		}

		// Applies the current volumes again on every resume, whichever branch ran above.
		if (MainMenuScreen.music != null)
			MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
		SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);

		if (MainMenuScreen.showLogMusic) {
			Log.i("Gravity 317", "after musicKeepPlaying="
					+ String.valueOf(MusicManager.musicKeepPlaying)
					+ " musicInit=" + String.valueOf(musicInit));
		}
		gameView.onResume();

		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (MainMenuScreen.showLogActivity) {
			Log.i("", "Game onDestroy");
		}
		
		onResume = false;
		onPause = false;
		onStop = false;
		onDestroy = true;
		// Spins until the renderer reports the end of a frame, before the surface flags are reset
		// and the textures flushed.
		while (!GLrenderer.onDrawFrameEnd) {
			try {
				this.wait(10);
			} catch (Exception e) {

			}
		}
		comeback_after_pause = false;
		// With these cleared, a later onResume can't set comeback_after_pause until a new surface
		// has been created.
		GLrenderer.surface_was_created = false;
		GLrenderer.surface_was_changed = false;
		configuration_changed = false;
		TextureLibrary.flush_textures();

		if (MainMenuScreen.showLogActivity) {
			Log.i("Gravity 311", "Gravity onDestroy()");
		}
		if (MainMenuScreen.showLogMusic) {
			Log.i("313", "before musicKeepPlaying="
					+ String.valueOf(MusicManager.musicKeepPlaying)
					+ " musicInit=" + String.valueOf(musicInit));
		}

		if (MainMenuScreen.showLogMusic) {
			Log.i("318", "after musicKeepPlaying="
					+ String.valueOf(MusicManager.musicKeepPlaying)
					+ " musicInit=" + String.valueOf(musicInit));
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		if (MainMenuScreen.showLogActivity) {
			Log.i("", "Game onStop");
		}


		if (MainMenuScreen.showLogMusic) {
			Log.i("Gravity 327", "before musicKeepPlaying="
					+ String.valueOf(MusicManager.musicKeepPlaying)
					+ " musicInit=" + String.valueOf(musicInit));
		}


		// A stop that hands the music on to the next screen (PauseUI, EndLevelUI set the flag) only
		// consumes the keep-playing flag. Any other stop releases all music, clears musicInit (the
		// next onResume builds the track again) and cleans up BatteryManager.
		if (MusicManager.musicKeepPlaying) {
			MusicManager.musicKeepPlaying = false;
		} else {

				MainMenuScreen.MM.releaseAll();

			musicInit = false;
			BatteryManager.cleanup();

		}
		if (MainMenuScreen.showLogMusic) {
			Log.i("Gravity 349", "after musicKeepPlaying="
					+ String.valueOf(MusicManager.musicKeepPlaying)
					+ " musicInit=" + String.valueOf(musicInit));
		}


		if (MainMenuScreen.showLogMusic) {
			Log.i("Gravity 352",
					"mV=" + String.valueOf(MainMenuScreen.music.getVolume())
							+ " eV="
							+ String.valueOf(SoundSystem.sm.getMasterVolume()));
		}

		// Ends the ad suppression set in onResume; the onStop flag makes the next onResume add its
		// 500 ms wait.
		AdBanner.not_show_after_pause_in_PauseUI = false;
		onStop = true;
		super.onStop();
	}
}
