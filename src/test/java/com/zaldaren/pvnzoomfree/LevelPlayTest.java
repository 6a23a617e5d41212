/*
 * Plays levels of the shipped scenarios in a Robolectric MainActivity, calling the renderer's
 * surface and frame callbacks directly and advancing the main looper 16 ms per frame. Tests reach
 * the game through static state: GameParameters picks scenario and level before the activity is
 * built, and Box2d.level, Level, Camera, Launcher and pandaSetup are read, and sometimes created
 * into, between frames. Touches are given in world pixels and converted with the camera of the
 * moment, so each one depends on the frame before it. Helpers run in order: play, then ready, then
 * shots or created objects.
 */
package com.zaldaren.pvnzoomfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zaldaren.pvnzoomfree.activities.MainActivity;
import com.zaldaren.pvnzoomfree.menu.Menu;
import com.zaldaren.pvnzoomfree.menu.MenuPagesList;
import com.zaldaren.pvnzoomfree.obstacles.Landscape;
import com.zaldaren.pvnzoomfree.obstacles.Obstacle;
import com.zaldaren.pvnzoomfree.obstacles.ObstacleBomb;
import com.zaldaren.pvnzoomfree.obstacles.ObstacleDynamite;
import com.zaldaren.pvnzoomfree.obstacles.ObstacleGlass;
import com.zaldaren.pvnzoomfree.obstacles.ObstacleMetal;
import com.zaldaren.pvnzoomfree.obstacles.ObstacleWood;
import com.zaldaren.pvnzoomfree.pandas.Panda;
import com.zaldaren.pvnzoomfree.pandas.PandaMini;
import com.zaldaren.pvnzoomfree.utils.Preferences;

/**
 * Levels played through Game.loadLevel, the game screen's touches (GameControl) and the renderer,
 * driven here as the host's GL thread would drive it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class LevelPlayTest {
	/**
	 * The GL10 passed to every renderer callback.
	 */
	private final GL10 gl = GL10Stub.create();
	private Application app;
	private MainActivity activity;
	/**
	 * Read again from MainActivity.gameRenderer after each build, so it always belongs to the
	 * latest play call.
	 */
	private GLrenderer renderer;

	/**
	 * Puts static state back before each test: scenarios are reloaded for this application and
	 * MainActivity.musicInit is cleared, since statics keep their values from the previous test.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Host.registerMusic();
		Preferences.initApp(app);
		Preferences.init(app);
		// Cleared so that no list from an earlier test is kept; loadScenarios fills it again.
		GameParameters.scenarios = null;
		GameParameters.loadScenarios(app);
		MainActivity.musicInit = false;
	}

	// ---- the host ----

	/** The game screen on level `level` (0-based) of the first scenario, loaded by the first frame. */
	private void play(int level) {
		// Levels are 0-based: play(4) opens the fifth level of the first scenario.
		play(0, level);
	}

	/**
	 * The scenario and level statics are set before the activity is built, because the level is
	 * loaded from them on the first frame.
	 */
	private void play(int scenario, int level) {
		GameParameters.indexCurrentScenario = scenario;
		GameParameters.currentScenario = GameParameters.scenarios.get(scenario);
		GameParameters.indexCurrentLevel = level;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		renderer = MainActivity.gameRenderer;
		// Called by hand in the order a GL thread would call them: created, then changed to the
		// game's size, then frames.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, Game.mWidth, Game.mHeight);
		// Box2d.level holds the chosen level only after this frame.
		frames(1);
	}

	/**
	 * Each frame draws once, then moves the looper clock 16 ms and runs what is due by then; n = 0
	 * does nothing.
	 */
	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** A touch at world pixel (x, y), given to the activity in screen pixels. */
	private void touch(int action, float x, float y) {
		// Inverse of the horizontal camera transform: world x minus the camera offset
		// (Camera.currentPosition in GL units times Game.GLunit_in_px), divided by the zoom. With
		// x = 700, offset 0 and scale 2, the screen x is 350.
		float sx = (x - Camera.currentPosition * Game.GLunit_in_px) / Camera.scale;
		// The vertical zoom is anchored at the bottom edge: the distance up from the bottom is
		// divided by Camera.currentYPosition and measured back up from mHeight. With mHeight 480,
		// y 380 and factor 2: 480 - 100 / 2 = 430.
		float sy = Game.mHeight - (Game.mHeight - y) / Camera.currentYPosition;
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, meta state 0, and the event goes to the
		// activity's onTouchEvent as a dispatched touch would.
		activity.onTouchEvent(MotionEvent.obtain(now, now, action, sx, sy, 0));
		// One frame after every touch lets the game react before the next touch is converted with
		// the updated camera.
		frames(1);
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Down and up at the same point, with no move between them.
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Tutorials away, the level-start pan back at the launcher, the first panda seated. */
	private void ready() {
		// Taps at world (1500, 100), one frame per touch, for as long as Level.onTutorial holds,
		// since a tutorial must be gone before the launcher is used.
		while (Level.onTutorial)
			tap(1500, 100);
		// At most 300 frames for the start pan and the panda's seating; if they take longer, the
		// assertion below fails instead of the loop running on.
		for (int i = 0; i < 300 && (Camera.canScrollStart || pandaSetup.settingUp); i++)
			frames(1);
		// Camera at position 0 means the launcher is in view, which is what shoot's conversion
		// relies on.
		assertEquals(0, Camera.currentPosition, 0);
	}

	/** Grab at the launcher, pull by (dx, dy) px, release. */
	private void shoot(int dx, int dy) {
		// Copies the grab point once, so the move and the release are measured from where the down
		// touch was given.
		Point p = new Point(Launcher.launcher.touch_position.x, Launcher.launcher.touch_position.y);
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		// The shot goes against the pull: shoot(-60, 30) gives a positive x and a negative y
		// velocity in the test below.
		touch(MotionEvent.ACTION_MOVE, p.x + dx, p.y + dy);
		touch(MotionEvent.ACTION_UP, p.x + dx, p.y + dy);
	}

	/**
	 * An immutable int pair, holding a copied launcher position.
	 */
	private static class Point {
		final int x, y;

		Point(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * The level's saved stats, which the game updates on breaks, kills and wins.
	 */
	private LevelCompleteStat stat() {
		return GameParameters.currentScenario.levels.get(GameParameters.indexCurrentLevel);
	}

	/**
	 * Counts by instance test, so subclasses count as well; null slots left by destroyed objects
	 * fail isInstance and are skipped.
	 */
	private <T> int count(Class<T> type) {
		int n = 0;
		for (PhysicalGameObject o : Box2d.level.physicalGameObjects)
			if (type.isInstance(o))
				n++;
		return n;
	}

	/**
	 * The first match in list order, which is creation order since box2dId equals the index;
	 * returns null when there is none.
	 */
	private <T> T first(Class<T> type) {
		for (PhysicalGameObject o : Box2d.level.physicalGameObjects)
			if (type.isInstance(o))
				return type.cast(o);
		return null;
	}

	// ---- play ----

	@Test
	public void levelLoadsFromItsFileAndShowsANewPandasTutorialOnce() {
		play(0);
		// Index 0 is always the ground; later tests use get(0) as the ground in collisions.
		assertEquals(TypeDinamicalObjects.LANDSCAPE, Box2d.level.physicalGameObjects.get(0).typeDinamicalObjects);
		assertEquals(3, count(ObstacleWood.class));
		assertEquals(1, count(Ninja.class));
		// Each object's box2dId equals its index, which lets tests read objects back by their ids.
		for (int i = 0; i < Box2d.level.physicalGameObjects.size(); i++)
			assertEquals(i, Box2d.level.physicalGameObjects.get(i).box2dId);
		// The panda queue has three entries, and lives start equal to it.
		assertEquals(3, Box2d.level.wPandas.size());
		assertEquals(3, Box2d.level.lives);
		assertTrue(Level.onTutorial);
		assertEquals(1, Level.tutorial.size());
		// The tutorial is queued and also drawn through item_list.
		assertTrue(Level.item_list.contains(Level.tutorial.get(0)));

		ready();
		assertFalse(Level.onTutorial);
		// the first panda sits on the launcher, out of the queue
		assertEquals(150 - Panda.RADIUS, pandaSetup.sprite.position.x);
		assertEquals(Box2d.level.playerCoord.y - Panda.RADIUS, pandaSetup.sprite.position.y);
		assertTrue(Level.item_list.contains(pandaSetup.sprite));
		// Queue entry 2 is no longer drawn, while entry 1 still is.
		assertFalse(Level.item_list.contains(Box2d.level.wPandas.get(2)));
		assertTrue(Level.item_list.contains(Box2d.level.wPandas.get(1)));

		// the next level with the same panda type shows no tutorial
		play(1);
		assertFalse(Level.onTutorial);
		// No tutorial is queued at all, not just hidden.
		assertEquals(0, Level.tutorial.size());
		assertEquals(1, count(Ninja.class));
	}

	@Test
	public void aPullFromTheLauncherShootsThePandaAlongItAndAFarTouchDoesNot() {
		play(0);
		ready();
		Point p = new Point(Launcher.launcher.touch_position.x, Launcher.launcher.touch_position.y);
		// A tap 600 px right of and 200 px above the grab point starts no launch, and no life is
		// spent.
		tap(p.x + 600, p.y - 200);
		assertFalse(Level.onLaunch || Level.onSetUp || Level.onFly);
		assertEquals(3, Box2d.level.lives);

		shoot(-60, 30);
		assertTrue(Level.onFly && Level.onShot);
		assertFalse(Level.onSetUp);
		// The life is spent at release.
		assertEquals(2, Box2d.level.lives);
		// playerObjectIndex is the id of the panda in flight.
		int id = Box2d.level.playerObjectIndex;
		assertTrue(Box2d.level.physicalGameObjects.get(id) instanceof Panda);
		// k is launch speed per pulled px: MAX_SPEED over the full pull of MAX_PULL_PER_RAD × 7,
		// the same formula as the pull-limit test with 7 for this level's radius. A pull of 60 px
		// gives 60 × k.
		float k = Launcher.MAX_SPEED / (Launcher.MAX_PULL_PER_RAD * 7);
		assertEquals(60 * k, Box2d.getVelX(id), 0.2f);
		// upwards (y down), less gravity of the frames flown
		assertEquals(-30 * k, Box2d.getVelY(id), 1f);
		assertTrue(Box2d.getVelY(id) < 0);
		frames(3);
		// getX is in metres, × 100 in px: after three more frames the panda has passed 50 px right
		// of the release point.
		assertTrue(Box2d.getX(id) * 100 > p.x - 60 + 50);
	}

	@Test
	public void hitsDamageAndBreakObstaclesKillNinjasAndATapUsesTheAbility() {
		play(0);
		ready();
		// a metal block, hit at 15 m/s: one unit of 12, frame 0 still (4 units a frame)
		ObstacleMetal.createObstacle(500, 380, 540, 380, 540, 440, 500, 440, "METAL_RECT1", 0);
		ObstacleMetal metal = first(ObstacleMetal.class);
		// The last two numbers are x and y velocity: 15 sends the panda right into the block 30 px
		// away.
		Panda.createPanda("COMMON", 470, 410, 15, 0);
		frames(5);
		// Metal pays 400 per unit lost, as 200 + 4 × 400 in the damage test also shows.
		assertEquals(400, Level.score);
		assertEquals(0, metal.defaultFrame);
		// a glass pane, hit at 15 m/s: 3 units of 3 lost, it breaks with its points
		ObstacleGlass.createObstacle(650, 360, 670, 360, 670, 440, 650, 440);
		ObstacleGlass glass = first(ObstacleGlass.class);
		Panda.createPanda("COMMON", 625, 400, 15, 0);
		frames(5);
		assertFalse(Box2d.level.physicalGameObjects.contains(glass));
		assertFalse(Level.item_list.contains(glass));
		// Glass pays 150 per unit: 3 × 150, plus the 400 from the metal, makes 850, the base of
		// the ninja's score below.
		assertEquals(400 + 3 * 150, Level.score);
		assertEquals(1, stat().obstacles);
		// a ninja hit at 15 m/s dies and scores
		int ninjaId = Ninja.createNinja(760, 420, 20);
		Panda.createPanda("COMMON", 720, 415, 15, 0);
		frames(5);
		// A destroyed object leaves null at its index, so the ids of the others stay valid.
		assertNull(Box2d.level.physicalGameObjects.get(ninjaId));
		assertEquals(1, stat().ninjas);
		assertEquals(850 + Ninja.SCORE, Level.score);

		// the triple panda of level 5 splits once on a tap in flight
		play(4);
		ready();
		shoot(-70, 40);
		// A tap during the flight, away from the launcher, uses the panda's ability.
		tap(1500, 100);
		assertEquals(2, count(PandaMini.class));
		// A second tap in the same flight adds no more minis.
		tap(1500, 100);
		assertEquals(2, count(PandaMini.class));
	}

	@Test
	public void theLastNinjaGoneWinsWithMedalsAndNoPandaLeftLoses() {
		play(0);
		ready();
		Ninja ninja = first(Ninja.class);
		// dropped onto the ninja inside the hut at 12 m/s
		Panda.createPanda("COMMON", ninja.position.x + 20, ninja.position.y - 22, 0, 12);
		frames(5);
		assertTrue(Level.onWin);
		assertEquals(MenuPagesList.ENDLEVELUI, Menu.currentPage);
		assertTrue(stat().isComplete);
		assertEquals(1, stat().medals); // 5000: bronze
		// A win opens the scenario's next level.
		assertTrue(GameParameters.currentScenario.levels.get(1).isOpen);

		play(0);
		ready();
		// Three zero-length pulls still launch, and they spend all three lives without a win.
		for (int shot = 0; shot < 3; shot++) {
			shoot(0, 0);
			assertTrue(Level.onFly);
			// Up to 400 frames for each flight to end and the next panda to be seated.
			for (int i = 0; i < 400 && (Level.onFly || pandaSetup.settingUp); i++)
				frames(1);
			assertFalse(Level.onWin);
		}
		assertEquals(0, Box2d.level.lives);
		assertTrue(Level.onLost && !Level.onWin);
		assertEquals(MenuPagesList.ENDLEVELUI, Menu.currentPage);
	}

	// ---- the rules ----

	@Test
	public void everyLevelOfTheScenariosLoadsPlayable() {
		// Gathers each concrete class seen across all levels.
		java.util.HashSet<Class<?>> kinds = new java.util.HashSet<Class<?>>();
		for (int s = 0; s < GameParameters.scenarios.size(); s++)
			for (int l = 0; l < GameParameters.scenarios.get(s).levels.size(); l++) {
				// Every level of every scenario, each in a freshly built activity.
				play(s, l);
				assertTrue(count(Ninja.class) > 0);
				assertEquals(Box2d.level.wPandas.size(), Box2d.level.lives);
				assertTrue(Box2d.level.lives > 0 && pandaSetup.settingUp);
				// maxScale must exceed 1, with min_game_scale more than 0.5 below it.
				assertTrue(Camera.maxScale > 1 && Camera.min_game_scale < Camera.maxScale - 0.5f);
				// Medal thresholds rise strictly from bronze to gold.
				assertTrue(Level.bronze > 0 && Level.bronze < Level.silver && Level.silver < Level.gold);
				for (PhysicalGameObject o : Box2d.level.physicalGameObjects)
					kinds.add(o.getClass());
			}
		// every material somewhere
		assertEquals(11, kinds.size()); // 9 obstacle kinds, ground, ninja
	}

	@Test
	public void damageGrowsWithImpactSpeedAboveEachMaterialsThreshold() {
		play(0);
		ready();
		ObstacleWood wood = first(ObstacleWood.class);
		PhysicalGameObject ground = Box2d.level.physicalGameObjects.get(0);
		// Just under wood's threshold: no damage and no score.
		wood.OnCollision(ground, 5.9f); // wood: 6 m/s
		frames(1);
		assertEquals(0, Level.score);
		// The numbers here fit units = impact speed over the material's threshold, rounded down:
		// 13 / 6 gives 2, 59 / 12 gives 4, and 15 / 12 gives 1 for the metal hit earlier.
		wood.OnCollision(ground, 13f); // two units of three
		frames(1);
		// Wood pays 100 per unit: 2 × 100.
		assertEquals(200, Level.score);
		// Wood has one unit per frame, so two units lost show frame 2.
		assertEquals(2, wood.defaultFrame);
		wood.OnCollision(first(Ninja.class), 50f); // ninjas do not break things
		frames(1);
		assertTrue(Box2d.level.physicalGameObjects.contains(wood));

		// durability = frames x strength: metal 12 (4 per frame)
		ObstacleMetal.createObstacle(600, 400, 640, 400, 640, 440, 600, 440);
		ObstacleMetal metal = first(ObstacleMetal.class);
		metal.OnCollision(ground, 59f); // 4 units at 12 m/s
		frames(1);
		// 4 units lost, at 4 per frame, show frame 1.
		assertEquals(1, metal.defaultFrame);
		assertEquals(200 + 4 * 400, Level.score);
	}

	@Test
	public void dynamiteExplodesIntoBombsThatDestroyWhatTheyTouch() {
		play(0);
		ready();
		// A shared static; it stays false for the rest of this test.
		Obstacle.isStatic = false;
		Obstacle.createObstacle("DYNAMITE", 600, 408, 616, 408, 616, 440, 600, 440, "DYNAMITE_RECT1", 0);
		ObstacleDynamite dynamite = first(ObstacleDynamite.class);
		// createObstacle and createNinja return the new object's id, kept here to check its slot
		// later.
		int woodId = ObstacleWood.createObstacle(640, 380, 660, 380, 660, 440, 640, 440);
		int ninjaId = Ninja.createNinja(560, 420, 20);
		int before = Box2d.level.physicalGameObjects.size();
		// 3.5 m/s is over dynamite's 3 m/s, enough to set it off.
		dynamite.OnCollision(Box2d.level.physicalGameObjects.get(0), 3.5f); // dynamite: 3 m/s
		frames(1);
		assertFalse(Box2d.level.physicalGameObjects.contains(dynamite));
		// Destroyed slots are left null, as the ninja check shows, so the size grows by exactly
		// the six objects the blast adds.
		assertEquals(before + 6, Box2d.level.physicalGameObjects.size());
		// 120 frames, about 1.9 s at 16 ms each, for the bombs to hit and then vanish.
		frames(120);
		assertNull(Box2d.level.physicalGameObjects.get(woodId));
		assertNull(Box2d.level.physicalGameObjects.get(ninjaId));
		assertEquals(0, count(ObstacleBomb.class));
		for (DrawableObjects d : Level.item_list)
			assertFalse(d instanceof ObstacleBomb);
		// read after destruction: the last place
		assertEquals(6.08f, Box2d.getCenterX(dynamite.box2dId), 0.02f);
	}

	@Test
	public void launchSpeedStopsGrowingAtThePullLimit() {
		play(0);
		ready();
		Launcher l = Launcher.launcher;
		// screen point of a world point 540 px behind the launcher, at the camera of the moment
		int sx = (int) ((l.touch_position.x - 540 - Camera.currentPosition * Game.GLunit_in_px) / Camera.scale);
		int sy = (int) (Game.mHeight - (Game.mHeight - l.touch_position.y) / Camera.currentYPosition);
		// previous_touch_position is the static screen point getSpeed reads as the current pull.
		Launcher.previous_touch_position.set(sx, sy);
		// 540 px is past the pull limit, so the speed is capped at MAX_SPEED.
		assertEquals(Launcher.MAX_SPEED, l.getSpeed(), 0.01f);
		// Pulled to the left, the panda launches to the right.
		assertTrue(l.speedX > 0);
		// straight down to the screen's bottom, the pull stops where the seated panda meets the ground
		Launcher.previous_touch_position.set(sx + (int) (540 / Camera.scale), Game.mHeight);
		l.getSpeed();
		float k = Launcher.MAX_SPEED / (Launcher.MAX_PULL_PER_RAD * Box2d.level.playerRad);
		// The vertical pull is cut at the ground top less one panda radius, measured from
		// touch_position.y, and speedY is that distance times k with its sign flipped.
		assertEquals(-(Landscape.groundTop() - Panda.RADIUS - l.touch_position.y) * k, l.speedY, 0.01f);
	}
}
