/*
 * Holds the game's shared static state and builds each level from it. init must run first, because
 * it creates the camera, collision system, input handler, particle system and menu that loadLevel
 * later resets. loadLevel also reads mWidth, mHeight and GLunit_in_px, so these must already be
 * set. It resets the physics world and reads the current level's XML. It then derives camera scale
 * limits, applies music and effect volumes from preferences, and queues one-time tutorial images.
 * Finally it puts the first panda on the launcher and builds the menu. restart simply calls
 * loadLevel again.
 */
package com.zaldaren.pvnzoomfree;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.zaldaren.ad.AdBanner;
import com.zaldaren.pvnzoomfree.activities.MainActivity;
import com.zaldaren.pvnzoomfree.activities.MainMenuScreen;
import com.zaldaren.pvnzoomfree.audio.MusicFactory;
import com.zaldaren.pvnzoomfree.audio.MusicManager;
import com.zaldaren.pvnzoomfree.menu.Menu;
import com.zaldaren.pvnzoomfree.menu.MenuDrawableObject;
import com.zaldaren.pvnzoomfree.obstacles.Landscape;
import com.zaldaren.pvnzoomfree.utils.Preferences;

import javax.microedition.khronos.opengles.GL10;

public class Game {
	public static float mRatio; // Screen Aspect Ratio
	public static int mWidth; // Screen Width
	public static int mHeight; // Screen Height
	public static Context mContext; // Application Context
	public static GameThread gameThread = null;
	public final static int DEFAULT_SIZE = 320;
	public static GameControl gameControl;

	public static Camera camera;

	public static int center;
	public static float level_width;
	public static float unit_in_w;
	public static float backWidth;

	public static boolean surface_ready = false;

	public static Collisions collisionSystem;
	public static ParticleSystem particleSystem;
	public static Menu menu;
	public static boolean needRestartLevel = false;
	/**
	 * Converts between pixels and GL units: loadLevel divides pixel sizes by it, and GameControl
	 * multiplies the camera position by it.
	 */
	public static float GLunit_in_px;

	/**
	 * Initiate
	 * 
	 * @param context
	 *            Application Context
	 * @param glRenderer
	 *            Render Class
	 */
	public void init(Context context, GLrenderer glRenderer) {
		// Kept statically because loadLevel later needs it for the package name and for
		// SoundSystem.init.
		mContext = context;
		camera = new Camera();
		collisionSystem = new Collisions();
		gameControl = new GameControl();
		particleSystem = new ParticleSystem();
		menu = new Menu();

	}

	/**
	 * Restart game
	 */
	public void restart(GL10 gl, Context context) {
		// No extra reset happens here; everything a restart needs is redone inside loadLevel.
		loadLevel(gl, context);

	}
	/**
	 * Set up level.
	 */
	public void loadLevel(GL10 gl, Context context) {
		Log.i("1", "game load level show pontiflex");
		if (AdBanner.isCanShowTranspera()){
			AdBanner.handler.sendEmptyMessage(7);
		}
		if (AdBanner.SHOW_ADV_GLOBAL && AdBanner.SHOW_FULLSCREEN_AD) 
			AdBanner.handler.sendEmptyMessage(8); 
		
		// The physics world is created on the first load only; later loads restart it with the
		// same three parameters.
		if (Box2d.isInited == false) {
			Box2d.b2init(19.0f, 2, 1.0f); // game global parameters
											// definition
			Box2d.isInited = true;
		} else {
			Box2d.b2restart(19.0f, 2, 1.0f); // game global parameters
												// definition
		}
		// clear some useful data
		Box2d.clearAll();
		collisionSystem.init();
		WaitingPanda.clearPandasList();

		
		// READ SCENARIO***************************************************************
		// static instructions
		Landscape.createGroundBox();
		// level definition
		XMLLevelReader XMLreadLevel = new XMLLevelReader();
		// The level comes from GameParameters.currentScenario and indexCurrentLevel, so both must
		// point at a valid entry before this call.
		XMLreadLevel.readLevel(context,GameParameters.currentScenario.levels.get(GameParameters.indexCurrentLevel).idXml, gl);

		// color of the obstacles
		XMLLevelReader.level_color.applyColor(gl);
		
		WaitingPanda.initWaitingPandas();

		// ****************************************************************************
		center = Level.center; // middle of the horizontal
								// dimension
		level_width = (center + mWidth / 2) / GLunit_in_px; // dimension
															// of
															// the
															// level

		/**
		 * Set minimum game scale
		 */
		Camera.min_game_scale = (Level.levelSize - Level.minCameraPosition + 40.0f)
				/ mWidth;
		if (Camera.min_game_scale < 1)
			Camera.min_game_scale = 1;
		// A levelHeight of 0 skips the height check, so only the width ratio counts; otherwise the
		// larger of the two ratios is kept.
		if (Level.levelHeight != 0
				&& Level.levelHeight / mHeight > Camera.min_game_scale)
			Camera.min_game_scale = Level.levelHeight / mHeight;
		/**
		 * Set max scale
		 */
		Camera.maxScale = (float)(center + mWidth / 2) / mWidth;
		// Capping keeps min_game_scale no greater than maxScale, so the clamping in GameControl's
		// pinch zoom has a valid range.
		if (Camera.min_game_scale > Camera.maxScale)
			Camera.min_game_scale = Camera.maxScale;

		// ************************************

		if (MainActivity.musicInit == false) {
			try {
				String mPackageName = mContext.getPackageName();
				// The track is picked by the 1-based scenario number, so scenario index 0 looks up
				// the raw resource named music_scenario1.
				String musicFile = "music_scenario"
						+ String.valueOf(GameParameters.indexCurrentScenario + 1);
				int music_id = MainActivity.activity.getResources()
						.getIdentifier(musicFile, "raw", mPackageName);
				MainMenuScreen.music = MusicFactory.createMusicFromResource(MainMenuScreen.MM,
						mContext, music_id);
				//******************************************
				MainMenuScreen.soundOn = Preferences
						.getSettingsApp(MainActivity.activity).getBoolean(
								"soundOn", true);
				if (MainMenuScreen.soundOn) {

					MainMenuScreen.musicVolume = Preferences
							.getSettingsApp(MainActivity.activity).getFloat(
									"musicVolume", 1f);
					MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
					MainMenuScreen.effectVolume = Preferences
							.getSettingsApp(MainActivity.activity).getFloat(
									"effectVolume", 1f);
					SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);
				} else {
					// With sound off, playback is not stopped; both volumes are set to zero
					// instead.
					MainMenuScreen.musicVolume = 0;
					MainMenuScreen.effectVolume = 0;
					MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
					SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);

				}
				//******************************************
				MainActivity.musicInit = true;
				MainMenuScreen.music.setLooping(true);
				MainMenuScreen.music.play();
			} catch (Exception e) {
				e.getMessage();
			}
		} else if (MusicManager.musicKeepPlaying) {
			//******************************************
			MainMenuScreen.soundOn = Preferences
					.getSettingsApp(MainActivity.activity).getBoolean(
							"soundOn", true);
			// Reapplies the saved sound settings when music was already set up and is meant to
			// keep playing across levels.
			if (MainMenuScreen.soundOn) {

				MainMenuScreen.musicVolume = Preferences
						.getSettingsApp(MainActivity.activity).getFloat(
								"musicVolume", 1f);
				MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
				MainMenuScreen.effectVolume = Preferences
						.getSettingsApp(MainActivity.activity).getFloat(
								"effectVolume", 1f);
				SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);
			} else {
				MainMenuScreen.musicVolume = 0;
				MainMenuScreen.effectVolume = 0;
				MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
				SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);
			}
			//******************************************
			MainMenuScreen.music.play();
		}
		
		// Runs regardless of the branches above, whenever a music object exists.
		if (MainMenuScreen.music != null) {
			MainMenuScreen.music.play();
		}

		// Sound effects are set up lazily on the first load; the effect volume is then applied
		// again so it matches the preference read above.
		if (!SoundSystem.isInited)
			SoundSystem.init(mContext);
		if (MainMenuScreen.music != null)
			MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
		SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);

		// **************************************
		Score.init(); // Currents scores

		
		// Wind settings go back to fixed defaults before the wind flag is built from them.
		Level.wind = false;
		Level.direction = "headwind";
		Level.windForce = "strong";
		WindFluger.createWindFlag();
		Background.initBackground();

		
		try {
			// Each panda type's tutorial is shown only once. The preference keyed by the type name
			// defaults to true and is set to false after the first visit. For example, type "Fire"
			// would load the texture "tutorial_fire".
			for (String pandaType : Level.pandaTypesOnCurrentLevel) {
				boolean isPanda = Preferences.settings.getBoolean(pandaType,true);
				if (isPanda == true) {
					String tutorial_panda = "tutorial_" + pandaType.toLowerCase();
					if (TextureLibrary.loadTutorialTexture(gl,mContext, tutorial_panda)) { // Texture
						// create object with some parameters
						MenuDrawableObject panda = new MenuDrawableObject();
						Level.tutorial.add(panda);
						panda.loadImage(tutorial_panda); // set texture
						panda.setSize(mWidth, mHeight);
						panda.position.set(0, 0);
						panda.fillTextureFromFrame(0);
						// z-layout
						int sizeTutorial = Level.tutorial.size()-1;
						if (sizeTutorial == 0) {
							panda.setDrawLayer(35.0f);
						} else {
							panda.setDrawLayer(Level.tutorial
									.get(sizeTutorial-1).getDrawLayer() + 5);
						}
					}
					
					
					// onTutorial is true exactly when at least one tutorial image was loaded.
					if (Level.tutorial.size() == 0)
						Level.onTutorial = false;
					else
						Level.onTutorial = true;
					// The flag is cleared even when no texture was found, so a missing image is
					// never retried.
					Preferences.editor.putBoolean(pandaType, false);
					Preferences.editor.commit();
				}
			}
			// On an exception this clear is skipped and the tutorial is switched off.
			Level.pandaTypesOnCurrentLevel.clear();
		} catch (Exception e) {
			Level.onTutorial = false;
		}
		
		// objects introduced.
		camera.init(); // Camera settings
		TraceEffect.reset();
		PandaSeeker.init(); // target
		particleSystem.init(); // particles
		// *********************************************
		for (int i = Box2d.level.wPandas.size() - 1; i >= 0; i--) {
			Box2d.level.gameObjects.add(Box2d.level.wPandas.get(i));
		}
		// indicate the index of currently used animals
		if (Box2d.level.wPandas.size() != 0) {
			// The current type is taken from entry lives - 1; for example, with 3 lives it is
			// wPandas.get(2).
			Box2d.level.currentPanda = Box2d.level.wPandas.get(Box2d.level.lives - 1).type;
		} else
			Box2d.level.currentPanda = null;
		// remove the used animal from the game panda queue

		for (int i = 0; i < Box2d.level.gameObjects.size(); i++) {
			if (Box2d.level.gameObjects.get(i) != null)
				if (Box2d.level.gameObjects.get(i).panda) {
					pandaSetup.createPandaSetup(Box2d.level.gameObjects.get(i),
							Box2d.level.playerCoord.x,
							Box2d.level.playerCoord.y);
					Level.removeDrawableObject(Box2d.level.gameObjects.get(i));
					Box2d.level.gameObjects.set(i, null);
					Box2d.level.currentPanda = null;
					break;
				}
		}
		Level.gameStates.init();
		// GameParameters.init builds the digit arrays from currentScenario and the current
		// indices, so it must follow level selection.
		GameParameters.init();
		Menu.createMenu();
		if (AdBanner.SHOW_BANNER_ON_GAMESCREEN && AdBanner.SHOW_ADV_GLOBAL) AdBanner.handler.sendEmptyMessage(6);
		if (AdBanner.SHOW_ADPOPUP_ON_GAMESCREEN) AdBanner.initAd();
		MainActivity.need_load_level = false;
		
		if (MainMenuScreen.showLogMusic){
			Log.i("-", "Game loadLevel  musicKeepPlaying="+String.valueOf(MusicManager.musicKeepPlaying)+" musicInit="+String.valueOf(MainMenuScreen.musicInit));
		}
		// Logs the scenario and level as 1-based numbers.
		FlurryAgent.logEvent("Current scenario: "+String.valueOf(GameParameters.indexCurrentScenario+1)+", current level: "+String.valueOf(GameParameters.indexCurrentLevel+1));
	
	}

	/**
	 * gameThread must already be assigned. The flags are set before start so they already hold
	 * when the thread begins.
	 */
	public void startGameThread() {
		Game.gameThread.isPaused = false;
		Game.gameThread.isRunning = true;
		Game.gameThread.start();
	}
}
