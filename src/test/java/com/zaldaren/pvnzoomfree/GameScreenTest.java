/*
 * Drives the game screen without a GL thread. Each test sets preferences and the chosen level,
 * builds MainActivity, and then calls the renderer's onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame itself, passing a GL10 proxy that forwards every call to GL10Stub and records the
 * textures bound. frame() draws once and then advances the main looper by 16 ms; touch, tap and
 * key feed events through the activity, and tap and key draw a frame afterwards. Results are read
 * from static state in Level, Menu, Camera, Box2d and GameParameters, which persists across tests,
 * so choose resets progress first. The last tests exercise the draw list, Camera, InputObject and
 * GameControl directly.
 */
package com.zaldaren.pvnzoomfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaldaren.ad.AdBanner;
import com.zaldaren.ad.AdPopup;
import com.zaldaren.pvnzoomfree.activities.LoadingScreen;
import com.zaldaren.pvnzoomfree.activities.MainActivity;
import com.zaldaren.pvnzoomfree.activities.MainMenuScreen;
import com.zaldaren.pvnzoomfree.activities.SelectLevels;
import com.zaldaren.pvnzoomfree.activities.ShowStatistics;
import com.zaldaren.pvnzoomfree.menu.Button;
import com.zaldaren.pvnzoomfree.menu.EndLevelUI;
import com.zaldaren.pvnzoomfree.menu.GameUI;
import com.zaldaren.pvnzoomfree.menu.Image;
import com.zaldaren.pvnzoomfree.menu.Menu;
import com.zaldaren.pvnzoomfree.menu.MenuDrawableObject;
import com.zaldaren.pvnzoomfree.menu.MenuPagesList;
import com.zaldaren.pvnzoomfree.menu.PauseUI;
import com.zaldaren.pvnzoomfree.obstacles.Obstacle;
import com.zaldaren.pvnzoomfree.pandas.PandaTypes;
import com.zaldaren.pvnzoomfree.utils.Preferences;
import com.zaldaren.stubs.AdServerStub;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Stub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

/**
 * The game screen: MainActivity with its renderer driven as the host's GL thread would (surface
 * created and changed, then frames of 16 ms), touches fed through the activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameScreenTest {
	/**
	 * Started once for the class and stopped in stopAdServer; screens that ask for an ad config
	 * reach it through the system property.
	 */
	private static AdServerStub server;
	/**
	 * Performs every GL call; the proxy below only watches.
	 */
	private final GL10 stub = GL10Stub.create();
	/** textures bound during the last frame */
	private final List<Integer> bound = new ArrayList<Integer>();
	/**
	 * The proxy records the second argument of glBindTexture, which is the texture name, and then
	 * invokes the same method on stub, so drawing behaves as it would with the stub alone. frame()
	 * clears bound, so it holds only the last frame's bindings.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GL10.class },
			(p, m, a) -> {
				if (m.getName().equals("glBindTexture"))
					bound.add((Integer) a[1]);
				return m.invoke(stub, a);
			});
	private Application app;
	private MainActivity activity;

	@BeforeClass
	public static void adServer() throws Exception {
		server = AdServerStub.start();
		System.setProperty(AdServerStub.SETTING, server.url());
	}

	@AfterClass
	public static void stopAdServer() {
		server.stop();
	}

	/** Chooses the level as SelectLevels does, opens the game screen and draws its first frame. */
	private void start(int scenario, int level, boolean tutorials) throws Exception {
		// The order matters: the level is chosen before the activity builds, and the surface is
		// created and sized before the first onDrawFrame.
		choose(scenario, level, tutorials);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.gameRenderer.onSurfaceCreated(gl, null);
		MainActivity.gameRenderer.onSurfaceChanged(gl, Game.mWidth, Game.mHeight);
		frame();
	}

	/** Fresh progress and preferences, with the scenario and level chosen as SelectLevels does. */
	private void choose(int scenario, int level, boolean tutorials) throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.registerMusic();
		Preferences.init(app);
		Preferences.initApp(app);
		// Each panda type's preference is set to the tutorials flag. With true, the level opens on
		// its tutorial, as touchesClearTheTutorialScrollAndZoom expects.
		for (PandaTypes t : PandaTypes.values())
			Preferences.editor.putBoolean(t.toString(), tutorials);
		Preferences.editor.commit();
		// Nulling scenarios makes loadScenarios read them again from preferences, the same way the
		// win test reloads saved progress.
		GameParameters.scenarios = null;
		GameParameters.loadScenarios(app);
		GameParameters.indexCurrentScenario = scenario;
		GameParameters.currentScenario = GameParameters.scenarios.get(scenario);
		GameParameters.indexCurrentLevel = level;
	}

	private void frame() {
		// bound is cleared first so it reflects this frame only. idleFor then runs the main-looper
		// tasks due within 16 ms, the time between two frames.
		bound.clear();
		MainActivity.gameRenderer.onDrawFrame(gl);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	private void touch(int action, int... xy) {
		// xy holds one x,y pair per pointer, and pointer ids follow the index. An odd trailing
		// value is dropped by the integer division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// The event goes straight to the activity's onTouchEvent, with no view dispatch; down and
		// event times are 0 and both precisions are 1.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void tap(int x, int y) {
		// Down and up are sent with no frame between them, then one frame, so the whole tap is
		// processed in a single draw.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	private void key(int code) {
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frame();
	}

	private List<String> shown() {
		List<String> names = new ArrayList<String>();
		for (DrawableObjects d : Level.item_list)
			names.add(d.imageName);
		return names;
	}

	/** The frames shown by the listed images of that name, row by row, left to right. */
	private String digits(String image) {
		// Only Images are collected, so particles with the same image name are skipped unless they
		// are Images.
		List<Image> list = new ArrayList<Image>();
		for (DrawableObjects d : Level.item_list)
			if (d instanceof Image && image.equals(d.imageName))
				list.add((Image) d);
		// Sorting by y and then x gives row-major order. Example: twelve digit1 images in one row
		// showing 0,0,1,2,3,4,0,0,0,0,0,0 read as "001234000000".
		list.sort(Comparator.comparingInt((Image i) -> i.position.y).thenComparingInt(i -> i.position.x));
		StringBuilder s = new StringBuilder();
		for (Image i : list)
			s.append(i.defaultFrame);
		return s.toString();
	}

	private static Button button(Iterable<Button> buttons, String image) {
		for (Button b : buttons)
			if (b.image_name.equals(image))
				return b;
		// Returns null when no button uses that image, so a later field access on the result
		// fails.
		return null;
	}

	private static LevelCompleteStat stat(int level) {
		return GameParameters.currentScenario.levels.get(level);
	}

	private static List<PhysicalGameObject> ninjas() {
		List<PhysicalGameObject> list = new ArrayList<PhysicalGameObject>();
		// physicalGameObjects can hold null slots, which are skipped.
		for (PhysicalGameObject o : Box2d.level.physicalGameObjects)
			if (o != null && o.typeDinamicalObjects == TypeDinamicalObjects.NINJAS)
				list.add(o);
		return list;
	}

	private void win() {
		for (PhysicalGameObject n : ninjas())
			n.onDestroy = true;
		frame();
	}

	/** No panda left: the level is lost once the panda on its way to the launcher has settled. */
	private void lose() {
		Box2d.level.lives = 0;
		// At most 300 frames, about 4.8 s of looper time at 16 ms each, are drawn. The assertion
		// then fails instead of looping forever.
		for (int i = 0; i < 300 && !Level.onLost; i++)
			frame();
		assertTrue(Level.onLost);
	}

	private Class<?> startedActivity() {
		android.content.Intent next = shadowOf(app).getNextStartedActivity();
		// Returns null when nothing was started, and Object.class for an intent without a
		// component, so an implicit start can be told apart from no start.
		return next == null ? null : next.getComponent() == null ? Object.class : classOf(next);
	}

	private static Class<?> classOf(android.content.Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// the level loads and is drawn with the HUD; the loading image goes
	@Test
	public void loadsTheLevelAndDrawsItWithTheHud() throws Exception {
		start(0, 0, false);
		// The highscore is set after start, and another frame is drawn so the HUD reads the new
		// value.
		stat(0).highscore = 1234;
		frame();
		assertFalse(MainActivity.need_load_level);
		assertEquals(View.INVISIBLE, activity.loading.getVisibility());
		assertEquals(MenuPagesList.GAMEUI, Menu.currentPage);
		assertEquals(1, ninjas().size());
		assertTrue(Level.item_list.contains(ninjas().get(0)));
		assertTrue(Level.item_list.contains(GameUI.pause));
		assertTrue(bound.contains(TextureLibrary.frames.get("PAUSE_BUTTON").tex_id.name));
		assertTrue(bound.contains(ninjas().get(0).frames[0].tex_id.name));
		// Twelve digit1 images: the highscore 1234 padded to six digits, then six zeros.
		assertEquals("001234000000", digits("digit1"));
		// the scenario backdrop first, the HUD last
		assertEquals("scenario_back1", Level.item_list.first().imageName);
		// item_list iterates in layer order, as theDrawListIsSortedByLayerAndKeepsTies shows, so
		// first and last are the lowest and highest layers.
		assertEquals(30f, Level.item_list.last().getDrawLayer(), 0);
	}

	// the first touch clears the tutorial, a drag scrolls, a pinch zooms within min..max
	@Test
	public void touchesClearTheTutorialScrollAndZoom() throws Exception {
		start(0, 0, true);
		assertTrue(Level.onTutorial);
		MenuDrawableObject tutorial = Level.tutorial.get(0);
		assertTrue(Level.item_list.contains(tutorial));
		tap(400, 240);
		assertFalse(Level.onTutorial);
		assertFalse(Level.item_list.contains(tutorial));
		// Clearing the tutorial also releases its texture, so TUTORIAL_COMMON leaves the frames
		// map.
		assertFalse(TextureLibrary.frames.containsKey("TUTORIAL_COMMON"));

		// the level opens at the closest zoom on its far end; a drag to the right shows more of the left
		float scale = Camera.scale, position = Camera.currentPosition;
		// Starting more than 0.5 below maxScale leaves room for the pinch below to zoom in and
		// clamp.
		assertTrue(scale < Camera.maxScale - 0.5f);
		touch(MotionEvent.ACTION_DOWN, 480, 300);
		touch(MotionEvent.ACTION_MOVE, 600, 300);
		frame();
		// Worked example: a 120 px drag at scale s moves currentPosition left by
		// 120·s/GLunit_in_px GL units; at s = 1 and 240 px per unit that is 0.5.
		assertEquals(position - 120 * scale / Game.GLunit_in_px, Camera.currentPosition, 1e-4);
		touch(MotionEvent.ACTION_UP, 600, 300);

		// Two pointers start 200 px apart. Repeated moves to 100 px apart zoom in until scale
		// clamps at maxScale; moves to 600 px apart then zoom out to min_game_scale.
		touch(MotionEvent.ACTION_DOWN, 300, 240);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 240, 500, 240);
		for (int i = 0; i < 6; i++)
			touch(MotionEvent.ACTION_MOVE, 350, 240, 450, 240);
		frame();
		assertEquals(Camera.maxScale, Camera.scale, 1e-4);
		assertEquals(Camera.scale, Camera.currentYPosition, 0);
		for (int i = 0; i < 6; i++)
			touch(MotionEvent.ACTION_MOVE, 100, 240, 700, 240);
		frame();
		assertEquals(Camera.min_game_scale, Camera.scale, 1e-4);
	}

	// pause by button or key, its page, Back, sound, Restart, Select levels, Main menu
	@Test
	public void pausePageAndItsButtons() throws Exception {
		start(0, 9, false);
		// (20, 20) is the pause button in the top-left corner of the 800x480 landscape screen.
		tap(20, 20);
		assertEquals(MenuPagesList.PAUSEUI, Menu.currentPage);
		assertTrue(shown().contains("PAUSE_PAUSE"));
		assertEquals("110", digits("BIG_FIGURE1"));
		// Back closes the pause page, and the Menu key opens it again.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(MenuPagesList.GAMEUI, Menu.currentPage);
		assertFalse(shown().contains("PAUSE_PAUSE"));
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(MenuPagesList.PAUSEUI, Menu.currentPage);

		Button sound = button(PauseUI.buttons.values(), "PAUSE_VOLUME1");
		// (660, 375) is the volume button. Each tap toggles soundOn and the button's frame, and
		// sound off sets the master volume to 0.
		tap(660, 375);
		frame();
		assertFalse(MainMenuScreen.soundOn);
		assertEquals(1, sound.defaultFrame);
		assertEquals(0f, SoundSystem.sm.getMasterVolume(), 0);
		tap(660, 375);
		frame();
		assertTrue(MainMenuScreen.soundOn);
		assertEquals(0, sound.defaultFrame);

		// The score is set to 700 so that Restart's reset to 0 can be seen. After the restart,
		// level 9 again has its three ninjas.
		Level.score = 700;
		tap(400, 90);
		frame();
		assertEquals(MenuPagesList.GAMEUI, Menu.currentPage);
		assertEquals(0, Level.score);
		assertEquals(3, ninjas().size());

		tap(20, 20);
		// (400, 150) is Select levels: it finishes the activity and starts SelectLevels.
		tap(400, 150);
		assertTrue(activity.isFinishing());
		assertSame(SelectLevels.class, startedActivity());

		// A fresh start is needed because the previous activity has finished. (400, 200) is Main
		// menu, which finishes without starting another activity.
		start(0, 9, false);
		tap(20, 20);
		tap(400, 200);
		assertTrue(activity.isFinishing());
		assertNull(startedActivity());
	}

	// a win records the result, shows it with medals, and Next loads the next level
	@Test
	public void aWinIsRecordedAndShownAndNextLoadsTheNextLevel() throws Exception {
		start(0, 0, false);
		win();
		assertEquals(MenuPagesList.ENDLEVELUI, Menu.currentPage);
		assertTrue(Level.onWin);
		assertTrue(shown().contains("LEVEL_STATE_COMPLETE"));
		assertFalse(shown().contains("LEVEL_STATE_FAILED"));
		// 5000 points: bronze only
		assertEquals(1, java.util.Collections.frequency(shown(), "LEVEL_FAILED_MEDALS_1"));
		assertTrue(stat(0).isComplete);
		assertEquals(5000, stat(0).highscore);
		assertEquals(1, stat(0).medals);
		// A win also opens the next level.
		assertTrue(stat(1).isOpen);
		// level 1; score, highscore and game score
		frame();
		assertEquals("1" + "005000" + "005000" + "00005000", digits("SCORE_FIGURE1"));

		// (600, 120) is Next on the end-level page, the same spot tapped as the locked Next in the
		// loss test.
		tap(600, 120);
		frame();
		assertEquals(1, GameParameters.indexCurrentLevel);
		assertEquals(MenuPagesList.GAMEUI, Menu.currentPage);
		assertFalse(Level.onWin);

		// Reloading scenarios from preferences shows that the win was saved, not only held in
		// memory.
		GameParameters.scenarios = null;
		GameParameters.loadScenarios(app);
		LevelCompleteStat saved = GameParameters.scenarios.get(0).levels.get(0);
		assertEquals(5000, saved.highscore);
		assertTrue(saved.isComplete);
		assertTrue(GameParameters.scenarios.get(0).levels.get(1).isOpen);
	}

	// points show where they are won and add to the score shown
	@Test
	public void pointsShowWhereTheyAreWonAndAddUp() throws Exception {
		start(0, 0, false);
		Obstacle wood = null;
		for (PhysicalGameObject o : Box2d.level.physicalGameObjects)
			if (o instanceof Obstacle && wood == null)
				wood = (Obstacle) o;
		// x is the obstacle's horizontal centre; the points label is expected centred on x and
		// within 2 px of y.
		int x = wood.position.x + wood.width / 2, y = wood.position.y;
		wood.onDestroy = true;
		frame();
		int points = Level.score;
		assertTrue(points > 0);
		assertFalse(Box2d.level.physicalGameObjects.contains(wood));
		StringBuilder shownPoints = new StringBuilder();
		int left = Integer.MAX_VALUE;
		for (DrawableObjects d : Level.item_list)
			if (d instanceof ParticleSystem.Particle && "digit1".equals(d.imageName)) {
				shownPoints.append(d.defaultFrame);
				left = Math.min(left, d.position.x);
				assertTrue(Math.abs(d.position.y - y) <= 2);
			}
		assertEquals(String.valueOf(points), shownPoints.toString());
		// Worked example: three digits of width w centred on x put the leftmost digit at x - 3w/2.
		assertEquals(x - shownPoints.length() * Score.digitWidth / 2, left);
		assertEquals(String.format("%012d", points), digits("digit1"));

		PhysicalGameObject ninja = ninjas().get(0);
		ninja.onDestroy = true;
		frame();
		// A ninja is worth 5000, the same amount as the single ninja's win in level 0.
		assertEquals(points + 5000, Level.score);
		assertEquals(String.format("%06d", points + 5000), digits("SCORE_FIGURE1").substring(1, 7));
		// 70 updates of 16 ms, 1120 ms in all, should let every particle expire and leave the draw
		// list.
		for (int i = 0; i < 70; i++)
			Game.particleSystem.update(16);
		for (DrawableObjects d : Level.item_list)
			assertFalse(d instanceof ParticleSystem.Particle);
	}

	// the in-game ad popup opens while playing
	@Test
	public void theAdPopupOpensWhilePlaying() throws Exception {
		// With the delay switch on and a start delay of 0, the popup is due as soon as the game
		// screen starts.
		AdBanner.isBannerDelaySwitchOn = true;
		AdBanner.timeStartDelay = 0;
		start(0, 0, false);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AdPopup);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aLossShowsFailedWithALockedNextAndRestartReloads() throws Exception {
		start(0, 0, false);
		lose();
		assertTrue(shown().contains("LEVEL_STATE_FAILED"));
		assertFalse(shown().contains("LEVEL_FAILED_MEDALS_1"));
		assertFalse(stat(0).isComplete);
		Button next = button(EndLevelUI.buttons.values(), "ENDLEVEL_NEXT1");
		// On a loss Next is locked: frame 1 and not clickable. After a win on the last level it
		// shows frame 2, as the exit test checks.
		assertEquals(1, next.defaultFrame);
		assertFalse(next.isClickable);
		// A tap on the locked Next must leave the page and the level index unchanged.
		tap(600, 120);
		frame();
		assertEquals(MenuPagesList.ENDLEVELUI, Menu.currentPage);
		assertEquals(0, GameParameters.indexCurrentLevel);
		// (600, 60) is Restart; it clears onLost and gives back 3 lives.
		tap(600, 60);
		frame();
		assertEquals(MenuPagesList.GAMEUI, Menu.currentPage);
		assertFalse(Level.onLost);
		assertEquals(3, Box2d.level.lives);
	}

	@Test
	public void exitGoesToSelectLevelsAndNextOnTheLastLevelToStatistics() throws Exception {
		start(0, 0, false);
		lose();
		// (600, 200) is Exit on the end-level page.
		tap(600, 200);
		assertTrue(activity.isFinishing());
		assertSame(SelectLevels.class, startedActivity());

		start(0, 9, false);
		win();
		frame();
		assertEquals(2, button(EndLevelUI.buttons.values(), "ENDLEVEL_NEXT1").defaultFrame);
		// On the last level, Next leads to ShowStatistics instead of to another level.
		tap(600, 120);
		assertTrue(activity.isFinishing());
		assertSame(ShowStatistics.class, startedActivity());
	}

	// The game screen entered from SelectLevels' tile in the host's order: SelectLevels stops once the loading
	// screen has resumed, the loading screen once the game screen has. The game screen plays its level's track.
	@Test
	public void enteredFromTheLevelsTheGameScreenPlaysItsLevelsTrack() throws Exception {
		// Scenario 1 is chosen, so its track music_scenario2 is the one expected below.
		choose(1, 0, false);
		Preferences.getSettingsApp(app).edit().putBoolean("soundOn", true).putFloat("musicVolume", 0.4f).commit();
		GameParameters.currentScenario.levels.get(0).isOpen = true;
		// Both musicInit flags are cleared so each screen starts its music afresh.
		MainMenuScreen.musicInit = false;
		MainActivity.musicInit = false;
		ActivityController<SelectLevels> levels = Robolectric.buildActivity(SelectLevels.class).setup();
		((ViewGroup) ((ViewGroup) levels.get().findViewById(R.id.LevelsGrid)).getChildAt(0)).getChildAt(0).performClick();
		// SelectLevels pauses before the loading screen is built, and stops only after the loading
		// screen has resumed, which is the host's order.
		levels.pause();
		ActivityController<LoadingScreen> loading = Robolectric.buildActivity(LoadingScreen.class, shadowOf(app).getNextStartedActivity()).setup();
		levels.stop().destroy();
		// At most 300 rounds of idle plus a 10 ms sleep, about 3 s, for the loading screen to
		// finish and start the game screen.
		for (int i = 0; i < 300 && !loading.get().isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		android.content.Intent game = shadowOf(app).getNextStartedActivity();
		// The same order again: the loading screen pauses, the game screen is set up, and then the
		// loading screen stops.
		loading.pause();
		activity = Robolectric.buildActivity(MainActivity.class, game).setup().get();
		loading.stop().destroy();

		MediaPlayer player = ScreensTest.player(MainMenuScreen.music);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.music_scenario2)),
				shadowOf(player).getDataSource());
		assertEquals(0.4f, MainMenuScreen.music.getVolume(), 0f);
	}

	@Test
	public void theDrawListIsSortedByLayerAndKeepsTies() {
		// Each setDrawLayer call places the object in item_list. Setting a to its same layer again
		// keeps it ahead of b, so ties keep their first order. Setting c to 9 moves it to the end.
		// Removing an object that is not in the list changes nothing.
		Game.GLunit_in_px = 240;
		synchronized (Level.item_list) {
			Level.item_list.clear();
		}
		DrawableObjects a = new DrawableObjects(), b = new DrawableObjects(), c = new DrawableObjects();
		a.setDrawLayer(5);
		b.setDrawLayer(5);
		c.setDrawLayer(1);
		a.setDrawLayer(5);
		assertArrayEquals(new Object[] { c, a, b }, Level.item_list.toArray());
		c.setDrawLayer(9);
		Level.removeDrawableObject(new DrawableObjects());
		Level.removeDrawableObject(a);
		assertArrayEquals(new Object[] { b, c }, Level.item_list.toArray());
	}

	@Test
	public void theCameraStaysWithinTheLevel() {
		// Worked example: the level is 1600 px wide and the screen 800 px, at 240 px per unit, so
		// the furthest position is (1600 - 800)/240 ≈ 3.33. A 1000 px scroll would pass that point
		// and is stopped there.
		Game.GLunit_in_px = 240;
		Game.mRatio = 800 / 480f;
		Game.level_width = 1600 / 240f;
		Camera camera = new Camera();
		Camera.scale = 1;
		Camera.currentPosition = 0;
		Camera.isScrolling = false;
		camera.scrollBackgroundX(0, 1000);
		// the right edge of the screen on the level's right end: 1600 - 800 pixels
		assertEquals(800 / 240f, Camera.currentPosition, 1e-4);
		camera.scrollBackgroundX(1000, 0);
		assertEquals(0, Camera.currentPosition, 0);
		// At scale 2 the clamp brings position 3 back to 0.
		Camera.scale = 2;
		Camera.currentPosition = 3;
		Camera.clamp();
		assertEquals(0, Camera.currentPosition, 0);
	}

	@Test
	public void touchesMapToInputActions() {
		ArrayBlockingQueue<InputObject> pool = new ArrayBlockingQueue<InputObject>(1);
		InputObject in = new InputObject(pool);
		// Pointer-up maps to 5, the same action as up. eventType is 2 for every touch.
		int[][] cases = { { MotionEvent.ACTION_DOWN, 3 }, { MotionEvent.ACTION_MOVE, 4 }, { MotionEvent.ACTION_UP, 5 },
				{ MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 6 },
				{ MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5 },
				{ MotionEvent.ACTION_CANCEL, 7 } };
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[1].id = 1;
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pc[0].x = 10;
		pc[0].y = 20;
		pc[1].x = 30;
		pc[1].y = 40;
		for (int[] c : cases) {
			in.useEvent(MotionEvent.obtain(0, 0, c[0], 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
			assertEquals(2, in.eventType);
			assertEquals(c[1], in.action);
		}
		assertArrayEquals(new int[] { 10, 20, 30, 40 }, new int[] { in.x0, in.y0, in.x1, in.y1 });
		assertTrue(in.multiTouch);
		// A plain one-pointer event clears multiTouch.
		in.useEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
		assertFalse(in.multiTouch);
		// The pool has capacity 1, so the returned object is the only entry in it.
		in.returnToPool();
		assertSame(in, pool.peek());
	}

	@Test
	public void aTouchBeyondAFullQueueWaitsForTheNextFrameWithoutHanging() throws Exception {
		GameControl control = new GameControl();
		// The UI thread feeds 31 inputs. The control queue holds 30, so the 31st blocks in put
		// until the GL thread drains the queue.
		ArrayBlockingQueue<InputObject> pool = new ArrayBlockingQueue<InputObject>(31);
		Thread ui = new Thread(() -> {
			for (int i = 0; i < 31; i++)
				control.feedInput(new InputObject(pool));
		});
		// Daemon threads keep a hang from holding the JVM open. The joins wait up to 3 s each, and
		// the final assertion fails if either thread is still alive.
		ui.setDaemon(true);
		ui.start();
		// 30 queued, the 31st waits in put
		for (int i = 0; i < 300 && ui.getState() != Thread.State.WAITING; i++)
			Thread.sleep(10);
		Thread gl = new Thread(control::processInput);
		gl.setDaemon(true);
		gl.start();
		gl.join(3000);
		ui.join(3000);
		assertFalse(gl.isAlive() || ui.isAlive());
	}
}
