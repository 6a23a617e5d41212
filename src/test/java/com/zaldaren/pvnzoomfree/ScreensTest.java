/*
 * Drives the screens outside the game as Robolectric activities and checks the shared state they
 * work through: the settings preferences, the GameParameters scenario list with its progress
 * files, the menu's Music and SoundSystem's master volume. That state is static, so setUp returns
 * it to a fresh-process state before every test. Most tests build the main menu first so its music
 * exists before the screen under test changes it. Clicks go to views, and the main looper is idled
 * where work is posted; background loading runs on real threads, so waitFor polls until it
 * finishes.
 */
package com.zaldaren.pvnzoomfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldaren.pvnzoomfree.activities.About;
import com.zaldaren.pvnzoomfree.activities.BetaMessage;
import com.zaldaren.pvnzoomfree.activities.LicenseDialog;
import com.zaldaren.pvnzoomfree.activities.LoadingScreen;
import com.zaldaren.pvnzoomfree.activities.MainActivity;
import com.zaldaren.pvnzoomfree.activities.MainMenuScreen;
import com.zaldaren.pvnzoomfree.activities.Options;
import com.zaldaren.pvnzoomfree.activities.SelectLevels;
import com.zaldaren.pvnzoomfree.activities.SelectScenarios;
import com.zaldaren.pvnzoomfree.activities.ShowStatistics;
import com.zaldaren.pvnzoomfree.audio.Music;
import com.zaldaren.pvnzoomfree.audio.MusicManager;
import com.zaldaren.pvnzoomfree.pandas.PandaTypes;
import com.zaldaren.pvnzoomfree.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The app's screens outside the game: menus, progress, music. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.registerMusic();
		// A fresh process: statics as at class load, preferences of this test's application.
		GameParameters.scenarios = null;
		GameParameters.currentScenario = null;
		GameParameters.indexCurrentScenario = 0;
		GameParameters.indexCurrentLevel = 0;
		GameParameters.initScenarioPreferences(app);
		Preferences.initApp(app);
		Preferences.init(app);
		// Releases earlier players, and clearing music and musicInit makes the next menu create
		// its player again.
		MainMenuScreen.MM.releaseAll();
		MainMenuScreen.music = null;
		MainMenuScreen.musicInit = false;
		MainActivity.musicInit = false;
		MusicManager.musicKeepPlaying = false;
		Values.startLoading = false;
		MemoryGarbageCollector.gameExit = false;
		// sm is still used after release(), so its volume is put back to full separately.
		SoundSystem.release();
		SoundSystem.sm.setMasterVolume(1f);
	}

	// ---- helpers ----

	private SharedPreferences prefs() {
		// The app-wide settings file where the screens keep sound and volumes.
		return Preferences.getSettingsApp(app);
	}

	private MainMenuScreen menu() {
		// Building the menu creates MainMenuScreen.music, which later screens then adjust.
		MainMenuScreen menu = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
		idle();
		return menu;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Background tasks are real threads: idle the main looper until the condition holds.
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 300 rounds of 10 ms sleep, about 3 s; each round also runs main-looper work the threads
		// have posted.
		for (int i = 0; i < 300; i++) {
			if (condition.getAsBoolean()) return;
			idle();
			Thread.sleep(10);
		}
		throw new AssertionError("not reached in 3 s");
	}

	/**
	 * Reads a private field declared on type: of owner, or a static one when owner is null.
	 */
	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * The MediaPlayer inside a Music; it is null for a Music whose track could not be opened.
	 */
	static MediaPlayer player(Music music) throws Exception {
		return (MediaPlayer) field(music, Music.class, "player");
	}

	/**
	 * Read from the application's shadow, so it sees starts made by any activity; each call takes
	 * one intent, or null when none is left.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static String started(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * Looks the id up by name, for views numbered in their names, such as scenario1.
	 */
	private View byName(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private static int drawableOf(ImageView view) {
		// The resource id Robolectric records for the drawable's source.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	// The level tile i of SelectLevels (rows of five).
	private static View tile(SelectLevels screen, int i) {
		ViewGroup grid = screen.findViewById(R.id.LevelsGrid);
		// Rows of five: tile 7 is row 1, column 2.
		return ((ViewGroup) grid.getChildAt(i / 5)).getChildAt(i % 5);
	}

	/**
	 * Opens every level and gives each the same medal count; the first scenario's ten levels at 3
	 * make 30.
	 */
	private static void medals(Scenario scenario, int each) {
		for (LevelCompleteStat level : scenario.levels) {
			level.isOpen = true;
			level.medals = each;
		}
	}

	// ---- the screens ----

	@Test
	public void startShowsMenuAndPlaysMusicAtSavedVolume() throws Exception {
		// Saved before the menu is built, so the menu starts at this volume.
		prefs().edit().putFloat("musicVolume", 0.4f).commit();
		MainMenuScreen menu = menu();
		assertTrue(menu.findViewById(R.id.PlayButton).isShown());
		MediaPlayer mp = player(MainMenuScreen.music);
		assertTrue(mp.isPlaying());
		assertTrue(mp.isLooping());
		assertEquals(0.4f, MainMenuScreen.music.getVolume(), 0f);
		// Both the Music's own volume and the player's left channel are at 0.4.
		assertEquals(0.4f, shadowOf(mp).getLeftVolume(), 0f);
	}

	@Test
	public void soundButtonTurnsSoundOffAndOnAndPersists() throws Exception {
		prefs().edit().putFloat("musicVolume", 0.6f).putFloat("effectVolume", 0.5f).commit();
		MainMenuScreen menu = menu();
		ImageView sound = menu.findViewById(R.id.SoundButton);
		// One click mutes music and effects while the saved volumes stay as they were, ready for
		// unmuting.
		sound.performClick();
		assertFalse(prefs().getBoolean("soundOn", true));
		assertEquals(0f, MainMenuScreen.music.getVolume(), 0f);
		assertEquals(0f, SoundSystem.sm.getMasterVolume(), 0f);
		assertEquals(R.drawable.main_menu_sound_off, drawableOf(sound));
		assertEquals(0.6f, prefs().getFloat("musicVolume", 1f), 0f);

		// A restart of the app keeps sound off.
		MainMenuScreen.MM.releaseAll();
		MainMenuScreen.musicInit = false;
		menu = menu();
		assertEquals(0f, MainMenuScreen.music.getVolume(), 0f);
		sound = menu.findViewById(R.id.SoundButton);
		assertEquals(R.drawable.main_menu_sound_off, drawableOf(sound));
		sound.performClick();
		// The default is false, so this passes only with a stored true.
		assertTrue(prefs().getBoolean("soundOn", false));
		assertEquals(0.6f, MainMenuScreen.music.getVolume(), 0f);
		// Both volumes come back from the saved values.
		assertEquals(0.5f, SoundSystem.sm.getMasterVolume(), 0f);
	}

	@Test
	public void optionsStepVolumesSaveThemAndCleanLevels() throws Exception {
		GameParameters.loadScenarios(app);
		Scenario first = GameParameters.scenarios.get(0);
		first.levels.get(1).isOpen = true;
		GameParameters.scenarios.get(1).isOpen = true;
		// Writes the opened level and scenario so the clean has progress to undo.
		XMLScenarioRW.writeScenariosFile(app);
		XMLScenarioRW.writeScenarioFile(app, first);
		String panda = PandaTypes.values()[0].toString();
		// Both flags are set false, so the checks after the clean show it sets them back to true.
		Preferences.editor.putBoolean(panda, false).putBoolean("bamboo", false).commit();

		menu();
		ActivityController<Options> c = Robolectric.buildActivity(Options.class).setup();
		Options options = c.get();
		// Three steps down from full give 0.7, so one step is 0.1; one effect step gives 0.9.
		for (int i = 0; i < 3; i++) options.findViewById(R.id.MusicVolumeMinus).performClick();
		options.findViewById(R.id.EffectVolumeMinus).performClick();
		assertEquals(0.7f, MainMenuScreen.music.getVolume(), 0f);
		assertEquals("0.7", ((TextView) options.findViewById(R.id.MusicVolumeValue)).getText().toString());
		assertEquals(0.9f, SoundSystem.sm.getMasterVolume(), 0f);

		options.findViewById(R.id.CleanLevelsButton).performClick();
		assertTrue(options.isFinishing());
		// The saved values are read only after pause and stop have run.
		c.pause().stop();
		assertEquals(0.7f, prefs().getFloat("musicVolume", 1f), 0f);
		assertEquals(0.9f, prefs().getFloat("effectVolume", 1f), 0f);
		assertTrue(Preferences.settings.getBoolean(panda, false));
		assertTrue(Preferences.settings.getBoolean("bamboo", false));
		// The reset shows: levels and scenarios locked again.
		assertNull(GameParameters.scenarios);
		GameParameters.loadScenarios(app);
		assertFalse(GameParameters.scenarios.get(0).levels.get(1).isOpen);
		assertFalse(GameParameters.scenarios.get(1).isOpen);
	}

	@Test
	public void aboutShowsTextsOpensVideoAndGoesBack() {
		menu();
		About about = Robolectric.buildActivity(About.class).setup().get();
		for (int id : new int[] {R.id.AboutTitleText, R.id.about_content1, R.id.about_content2, R.id.about_content_url}) {
			TextView text = about.findViewById(id);
			// Each text has a typeface other than the default.
			assertNotEquals(Typeface.DEFAULT, text.getTypeface());
		}
		// The title is padded with one space on each side.
		assertEquals(" " + about.getString(R.string.about) + " ", ((TextView) about.findViewById(R.id.AboutTitleText)).getText().toString());
		about.findViewById(R.id.about_content_url).performClick();
		Intent video = nextStarted();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertTrue(video.getData().getHost().contains("youtube"));
		about.findViewById(R.id.BackButtonAbout).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void quitDialogNoCancelsYesFinishesAndSavesStartCount() throws Exception {
		MainMenuScreen menu = menu();
		// The back key on the menu opens the quit dialog.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.quitNo).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(menu.isFinishing());

		// The exit button opens the same dialog.
		menu.findViewById(R.id.ExitButton).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Taken before yes is pressed, so its state can be checked after the release.
		MediaPlayer mp = player(MainMenuScreen.music);
		dialog.findViewById(R.id.quitYes).performClick();
		assertTrue(menu.isFinishing());
		assertTrue(prefs().getInt("count_starts_apps", 0) > 0);
		// The collector, with gameExit, releases the music that no onStop releases on quit.
		waitFor(() -> !MainMenuScreen.musicInit);
		// END is the shadow player's state after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	@Test
	public void crossPromotionIconsOpenMarketLinks() {
		MainMenuScreen menu = menu();
		menu.findViewById(R.id.RefNinjaBreakout).performClick();
		Intent first = nextStarted();
		menu.findViewById(R.id.RefShooter).performClick();
		Intent second = nextStarted();
		for (Intent link : new Intent[] {first, second}) {
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("market", link.getData().getScheme());
		}
		// The two icons open different market links.
		assertNotEquals(first.getData(), second.getData());
	}

	@Test
	public void selectScenarioShowsLocksMedalsUnlocksAndGoesToLevels() {
		GameParameters.loadScenarios(app);
		// 30 medals in the first scenario meet the unlock rule.
		medals(GameParameters.scenarios.get(0), 3);
		menu();
		ActivityController<SelectScenarios> c = Robolectric.buildActivity(SelectScenarios.class).setup();
		SelectScenarios screen = c.get();
		assertEquals("30", ((TextView) screen.findViewById(R.id.totalMedalCount)).getText().toString());
		ImageView open = (ImageView) byName(screen, "scenario1");
		ImageView locked = (ImageView) byName(screen, "scenario2");
		// An open scenario shows its "off" picture, a locked one its "closed" picture.
		assertEquals(R.drawable.select_scenario_picto_1_off, drawableOf(open));
		assertEquals(R.drawable.select_scenario_picto_2_closed, drawableOf(locked));
		assertEquals("open!", ((TextView) byName(screen, "scenario2_lock_text")).getText().toString());

		// The click opens scenario 2 and its first level, selects it and writes its progress file,
		// named with the 1-based number.
		locked.performClick();
		assertTrue(GameParameters.scenarios.get(1).isOpen);
		assertTrue(GameParameters.scenarios.get(1).levels.get(0).isOpen);
		assertEquals(1, GameParameters.indexCurrentScenario);
		assertTrue(app.getFileStreamPath("progress_scenario_2.xml").exists());
		// The host's part: run the fade to its end.
		Animation fade = locked.getAnimation();
		// One transformation at now starts the fade, and one a minute later is past its end, which
		// finishes it and runs its end listener.
		long now = AnimationUtils.currentAnimationTimeMillis();
		fade.getTransformation(now, new Transformation());
		fade.getTransformation(now + 60000, new Transformation());
		idle();
		assertEquals(SelectLevels.class.getName(), started(nextStarted()));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void openLevelReachesGameThroughLoadingScreenLockedDoesNothing() throws Exception {
		GameParameters.loadScenarios(app);
		GameParameters.currentScenario = GameParameters.scenarios.get(0);
		Values.startLoading = true; // left so by an earlier trip into the game
		menu();
		// Takes any start made by the menu, so the checks below see only SelectLevels' own starts.
		nextStarted();
		SelectLevels screen = Robolectric.buildActivity(SelectLevels.class).setup().get();
		// Tile 1, level 2, is locked: no start and no finish.
		tile(screen, 1).performClick();
		assertNull(nextStarted());
		assertFalse(screen.isFinishing());

		tile(screen, 0).performClick();
		Intent loading = nextStarted();
		assertEquals(LoadingScreen.class.getName(), started(loading));
		assertTrue(screen.isFinishing());
		assertEquals(0, GameParameters.indexCurrentLevel);
		// The 1-based level number as text.
		assertEquals("1", GameParameters.currentLevelStr);
		// The selection is also saved to preferences.
		assertEquals(0, GameParameters.getIndexCurrentLevelFromPreferences(app));

		// LoadingScreen is built from the intent that SelectLevels started.
		ActivityController<LoadingScreen> c = Robolectric.buildActivity(LoadingScreen.class, loading).setup();
		Intent[] game = new Intent[1];
		// The one-element array lets the lambda pass out the intent it took.
		waitFor(() -> (game[0] = nextStarted()) != null);
		assertEquals(MainActivity.class.getName(), started(game[0]));
		waitFor(() -> c.get().isFinishing());
	}

	@Test
	public void statisticsTotalsAndBackMovesToNextScenario() {
		GameParameters.loadScenarios(app);
		Scenario first = GameParameters.scenarios.get(0);
		int[][] stats = {{500, 3, 4, 2, 7}, {300, 1, 2, 3, 1}}; // highscore, medals, ninjas, pandas, obstacles
		for (int i = 0; i < 2; i++) {
			LevelCompleteStat level = first.levels.get(i);
			level.highscore = stats[i][0];
			level.medals = stats[i][1];
			level.ninjas = stats[i][2];
			level.pandaUsed = stats[i][3];
			level.obstacles = stats[i][4];
		}
		GameParameters.currentScenario = first;
		GameParameters.indexCurrentLevel = 1;
		menu();
		ShowStatistics screen = Robolectric.buildActivity(ShowStatistics.class).setup().get();
		// Highscores are summed: 500 + 300 = 800.
		assertTrue(((TextView) screen.findViewById(R.id.scoreT)).getText().toString().contains("800"));
		// Medals are summed: 3 + 1 = 4.
		assertEquals(" X 4", ((TextView) screen.findViewById(R.id.medalGoldT)).getText().toString());
		// Ninjas 4 + 2 = 6, pandas 2 + 3 = 5, obstacles 7 + 1 = 8, each field formatted its own
		// way.
		assertEquals(" X 6; ", ((TextView) screen.findViewById(R.id.ninjaT)).getText().toString());
		assertEquals(" X 5; ", ((TextView) screen.findViewById(R.id.pandaUseT)).getText().toString());
		assertEquals(" X 8", ((TextView) screen.findViewById(R.id.obstacleT)).getText().toString());

		// Back moves on to the next scenario at level 0 and saves that index.
		screen.findViewById(R.id.BackButtonStatistics).performClick();
		assertEquals(1, GameParameters.indexCurrentScenario);
		assertEquals(GameParameters.scenarios.get(1), GameParameters.currentScenario);
		assertEquals(0, GameParameters.indexCurrentLevel);
		assertEquals(1, GameParameters.getIndexCurrentScenarioFromPreferences(app));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void progressSurvivesRestart() {
		GameParameters.loadScenarios(app);
		Scenario first = GameParameters.scenarios.get(0);
		LevelCompleteStat won = first.levels.get(0);
		won.isComplete = true;
		won.medals = 2;
		won.highscore = 1234;
		first.levels.get(1).isOpen = true;
		XMLScenarioRW.writeScenarioFile(app, first); // as the end of a level does
		GameParameters.currentScenario = first;
		GameParameters.setCurrentScenarioInPreferences(app);
		menu();
		// Selecting tile 1 records level index 1 before the restart.
		tile(Robolectric.buildActivity(SelectLevels.class).setup().get(), 1).performClick();

		// Restart: the process' state is gone; the level screen reads the saved progress.
		GameParameters.scenarios = null;
		GameParameters.currentScenario = null;
		GameParameters.indexCurrentLevel = 0;
		SelectLevels screen = Robolectric.buildActivity(SelectLevels.class).setup().get();
		// The level index and scenario are restored from preferences and the saved progress.
		assertEquals(1, GameParameters.indexCurrentLevel);
		assertEquals(0, GameParameters.indexCurrentScenario);
		String text = ((TextView) tile(screen, 0)).getText().toString();
		// The tile's text holds both the medals and the highscore; on failure the message shows
		// it.
		assertTrue(text, text.contains("medals 2") && text.contains("1234"));
		assertTrue(tile(screen, 1).hasOnClickListeners());
		// Level 2 was opened and level 3 was not, so only level 2's tile takes clicks.
		assertFalse(tile(screen, 2).hasOnClickListeners());
	}

	@Test
	public void licenseDialogAndBetaMessageOpen() throws Exception {
		MainMenuScreen menu = menu();
		// Accepting the license and backing out of it both finish the menu.
		LicenseDialog license = new LicenseDialog(menu);
		license.show();
		license.findViewById(R.id.ButtonLicense).performClick();
		assertTrue(menu.isFinishing());

		menu = menu();
		license = new LicenseDialog(menu);
		license.show();
		license.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());

		// After the release, BetaMessage plays MainMenuScreen.music again.
		MainMenuScreen.MM.releaseAll();
		MainMenuScreen.musicInit = false;
		BetaMessage beta = Robolectric.buildActivity(BetaMessage.class).setup().get();
		assertFalse(beta.isFinishing());
		assertTrue(player(MainMenuScreen.music).isPlaying());
	}

	// ---- the rules ----

	@Test
	public void unlockRuleNeedsThirtyMedalsWithOneScenarioOpen() {
		GameParameters.loadScenarios(app);
		medals(GameParameters.scenarios.get(0), 3);
		// 3 × 9 + 2 = 29 medals, one short of the 30 needed.
		GameParameters.scenarios.get(0).levels.get(0).medals = 2; // 29 in all
		menu();
		SelectScenarios screen = Robolectric.buildActivity(SelectScenarios.class).setup().get();
		View locked = byName(screen, "scenario2");
		// With fewer than 30, scenario 2 takes no clicks.
		assertFalse(locked.hasOnClickListeners());
		assertNotEquals("open!", ((TextView) byName(screen, "scenario2_lock_text")).getText().toString());
	}

	@Test
	public void shippedDataAndProgressFileRoundTrip() {
		GameParameters.loadScenarios(app);
		// The shipped data holds two scenarios, of ten and of two levels.
		assertEquals(2, GameParameters.scenarios_size);
		Scenario first = GameParameters.scenarios.get(0);
		assertEquals(10, first.countLevels);
		assertEquals("level_1_1", first.levels.get(0).idXml);
		assertTrue(first.isOpen && first.levels.get(0).isOpen && !first.levels.get(1).isOpen);
		assertEquals(2, GameParameters.scenarios.get(1).countLevels);
		LevelCompleteStat l = first.levels.get(3);
		l.isOpen = l.isComplete = true;
		l.medals = 3; l.highscore = 70000; l.score = 9; l.pandaUsed = 4; l.obstacles = 12; l.ninjas = 5;
		GameParameters.scenarios.get(1).isOpen = true;
		XMLScenarioRW.writeScenariosFile(app);
		// writeScenariosFile keeps which scenarios are open, and writeScenarioFile keeps one
		// scenario's levels.
		XMLScenarioRW.writeScenarioFile(app, first);

		GameParameters.scenarios = null;
		GameParameters.loadScenarios(app);
		assertTrue(GameParameters.scenarios.get(1).isOpen);
		LevelCompleteStat r = GameParameters.scenarios.get(0).levels.get(3);
		assertEquals("level_1_4", r.idXml);
		assertTrue(r.isOpen && r.isComplete);
		// Every saved field reads back unchanged.
		assertEquals("3 70000 9 4 12 5", r.medals + " " + r.highscore + " " + r.score + " " + r.pandaUsed + " " + r.obstacles + " " + r.ninjas);
	}

	@Test
	public void optionsVolumesClampAtBothEndsAndBothZeroIsSoundOff() {
		menu();
		ActivityController<Options> c = Robolectric.buildActivity(Options.class).setup();
		Options options = c.get();
		// Plus at full stays at 1.
		options.findViewById(R.id.MusicVolumePlus).performClick();
		assertEquals(1f, MainMenuScreen.music.getVolume(), 0f);
		// 12 steps of 0.1 from at most 1 go past 0, and both volumes stop at 0.
		for (int i = 0; i < 12; i++) {
			options.findViewById(R.id.MusicVolumeMinus).performClick();
			options.findViewById(R.id.EffectVolumeMinus).performClick();
		}
		assertEquals(0f, MainMenuScreen.music.getVolume(), 0f);
		assertEquals(0f, SoundSystem.sm.getMasterVolume(), 0f);
		// Pausing with both volumes at 0 saves sound as off.
		c.pause();
		assertFalse(prefs().getBoolean("soundOn", true));
	}

	@Test
	public void musicStaysUsableAfterReleaseAndWithoutTrack() throws Exception {
		menu();
		Music music = MainMenuScreen.music;
		MediaPlayer mp = player(music);
		MainMenuScreen.MM.releaseAll();
		// The player is in END after release, yet the Music calls below still work on it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		music.setVolume(0.3f);
		music.pause();
		music.play();
		assertEquals(0.3f, music.getVolume(), 0f);
		// A track the player cannot open gives a silent Music.
		Music silent = com.zaldaren.pvnzoomfree.audio.MusicFactory.createMusicFromResource(MainMenuScreen.MM, app, R.raw.brick_destroy);
		assertNull(player(silent));
		silent.setLooping(true);
		silent.play();
	}

	@Test
	public void brickSoundPlaysAtMasterVolumeOnlyWhileLoaded() throws Exception {
		SoundSystem.sm.setMasterVolume(0.3f); // before init, as the menus do
		// Played before init, so nothing is recorded.
		SoundSystem.SOUND_ON_BRICK_DESTROY.play();
		SoundSystem.init(app);
		assertTrue(SoundSystem.isInited);
		SoundPool pool = (SoundPool) field(null, SoundSystem.class, "pool");
		SoundSystem.SOUND_ON_BRICK_DESTROY.play();
		// Exactly one playback: the call before init left none.
		assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.brick_destroy).size());
		assertEquals(0.3f, shadowOf(pool).getResourcePlaybacks(R.raw.brick_destroy).get(0).leftVolume, 0f);
		// BatteryManager.cleanup also uninitialises SoundSystem.
		BatteryManager.cleanup();
		assertFalse(SoundSystem.isInited);
		SoundSystem.SOUND_ON_BRICK_DESTROY.play();
		// After cleanup, play records nothing new.
		assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.brick_destroy).size());
	}

	@Test
	public void statisticsRestoredInAFreshProcessReadTheSavedProgress() {
		GameParameters.loadScenarios(app);
		medals(GameParameters.scenarios.get(0), 3);
		XMLScenarioRW.writeScenarioFile(app, GameParameters.scenarios.get(0)); // as the end of a level does
		GameParameters.scenarios = null; // the process is restarted on the statistics screen
		ShowStatistics screen = Robolectric.buildActivity(ShowStatistics.class).setup().get();
		// The 30 medals are read back from the progress file.
		assertEquals(" X 30", ((TextView) screen.findViewById(R.id.medalGoldT)).getText().toString());
		screen.findViewById(R.id.BackButtonStatistics).performClick();
		// Back moves to scenario index 1, even in a fresh process.
		assertEquals(1, GameParameters.indexCurrentScenario);
	}

	/** The platform's player that cannot open the app's tracks (e.g. a raw file packed compressed): create throws. */
	@Implements(MediaPlayer.class)
	public static class UnreadableTracks extends ShadowMediaPlayer {
		/**
		 * For tests that name this shadow, it replaces the static MediaPlayer.create(Context,
		 * int).
		 */
		@Implementation
		protected static MediaPlayer create(Context context, int resid) {
			throw new Resources.NotFoundException("res/raw cannot be opened as a file descriptor");
		}
	}

	@Test
	@Config(shadows = UnreadableTracks.class)
	public void menuWithoutMusicTakesTheSoundButtonAndPauses() {
		ActivityController<MainMenuScreen> c = Robolectric.buildActivity(MainMenuScreen.class).setup();
		// With create throwing, the menu has no music.
		assertNull(MainMenuScreen.music);
		for (int i = 0; i < 2; i++) {
			c.get().findViewById(R.id.SoundButton).performClick();
			// Two clicks, off then on, each saved; the default is the opposite of the current
			// flag, so a missing key fails.
			assertEquals(MainMenuScreen.soundOn, prefs().getBoolean("soundOn", !MainMenuScreen.soundOn));
		}
		// Pausing must still work without music.
		c.pause();
	}
}
