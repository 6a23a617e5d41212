/*
 * Holds the play state that every part of the game loop shares. Static flags mark the phase of the
 * turn, beside the score thresholds and the draw list sorted by layer; every access to that list
 * shown here locks it. update runs one frame of play and decides a win or a loss. endLevel writes
 * the result into the scenario's stats and its file, then switches the menu page.
 */
package com.zaldaren.pvnzoomfree;

import android.graphics.Point;

import com.zaldaren.pvnzoomfree.menu.Menu;
import com.zaldaren.pvnzoomfree.menu.MenuDrawableObject;
import com.zaldaren.pvnzoomfree.menu.MenuPagesList;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The level being played. The static part holds the level's settings, play flags and the draw
 * list; the instance part (Box2d.level) holds its objects.
 */
public class Level {
	public static int center;
	public static float levelSize, minCameraPosition, levelHeight;
	public static boolean wind;
	public static String direction, windForce;
	public static ArrayList<String> pandaTypesOnCurrentLevel = new ArrayList<String>();
	public static ArrayList<MenuDrawableObject> tutorial = new ArrayList<MenuDrawableObject>();
	public static boolean onTutorial, onLevelStart, onFly, onShot, onCharge, onSetUp, onLaunch,
			onWin, onLost, onPlay;
	public static int score, bronze, silver, gold;
	/**
	 * endLevel reads startLives from here to count the pandas spent in this attempt.
	 */
	public static GameStates gameStates = new GameStates();
	/** Everything drawn, sorted by layer (see DrawableObjects.setDrawLayer). */
	public static final TreeSet<DrawableObjects> item_list = new TreeSet<DrawableObjects>();

	public ArrayList<WaitingPanda> wPandas = new ArrayList<WaitingPanda>();
	/**
	 * Null entries are objects that were removed.
	 */
	public ArrayList<GameObject> gameObjects = new ArrayList<GameObject>();
	/**
	 * The index is the body id; destroyed bodies leave null so the other ids keep their index.
	 */
	public ArrayList<PhysicalGameObject> physicalGameObjects = new ArrayList<PhysicalGameObject>();
	public int lives;
	public String currentPanda;
	public Point playerCoord = new Point();
	public float playerRad;
	/**
	 * Body id of the flying panda, -1 when none.
	 */
	public int playerObjectIndex = -1;

	public static void removeDrawableObject(DrawableObjects obj) {
		synchronized (item_list) {
			item_list.remove(obj);
		}
	}

	/**
	 * Empties the instance's lists plus the shared draw and tutorial lists. The static score and
	 * the play flags other than onTutorial keep their values.
	 */
	public void clear() {
		wPandas.clear();
		gameObjects.clear();
		physicalGameObjects.clear();
		lives = 0;
		currentPanda = null;
		playerObjectIndex = -1;
		synchronized (item_list) {
			item_list.clear();
		}
		tutorial.clear();
		// set again by Game.loadLevel when this level has tutorials to show
		onTutorial = false;
	}

	/**
	 * One frame of play: objects (null slots are destroyed ones), the launcher, then the end of
	 * the level.
	 */
	public static void update(long dt) {
		Level level = Box2d.level;
		// size() is read on every pass, so objects added during the loop are updated in this same
		// frame, and no iterator is broken by an add.
		for (int i = 0; i < level.gameObjects.size(); i++) {
			GameObject o = level.gameObjects.get(i);
			if (o != null)
				o.update(dt);
		}
		for (int i = 0; i < level.physicalGameObjects.size(); i++) {
			PhysicalGameObject o = level.physicalGameObjects.get(i);
			if (o != null)
				o.update(dt);
		}
		// Runs after the objects have been updated.
		Launcher.update(dt);

		boolean ninjasLeft = false;
		for (PhysicalGameObject o : level.physicalGameObjects)
			if (o != null && o.typeDinamicalObjects == TypeDinamicalObjects.NINJAS)
				ninjasLeft = true;
		// The win is checked first, so clearing the last ninja with the last panda still wins. A
		// loss waits until no shot is flying or being set up, so a panda still rolling can finish
		// the job.
		if (!ninjasLeft)
			endLevel(true);
		else if (level.lives <= 0 && !onFly && !onShot && !onSetUp && !pandaSetup.settingUp)
			endLevel(false);
	}

	/**
	 * Records the result in the level's stats, opens the next level on a win, saves the scenario
	 * and shows the end page.
	 */
	static void endLevel(boolean won) {
		onWin = won;
		onLost = !won;
		onPlay = false;
		onLaunch = false;
		Scenario scenario = GameParameters.currentScenario;
		LevelCompleteStat stat = scenario.levels.get(GameParameters.indexCurrentLevel);
		// Accumulates across attempts: each ending adds the pandas spent in this one.
		stat.pandaUsed += gameStates.startLives - Box2d.level.lives;
		stat.score = score;
		if (won) {
			stat.isComplete = true;
			if (score > stat.highscore)
				stat.highscore = score;
			// Medal count from the thresholds: with bronze 10000, silver 20000 and gold 30000, a
			// score of 25000 gives 2. The highscore and the medals are only ever raised.
			int medals = score >= gold ? 3 : score >= silver ? 2 : score >= bronze ? 1 : 0;
			if (medals > stat.medals)
				stat.medals = medals;
			// The last level of a scenario opens nothing.
			if (GameParameters.indexCurrentLevel + 1 < scenario.levels.size())
				scenario.levels.get(GameParameters.indexCurrentLevel + 1).isOpen = true;
		}
		// Saved on a loss as well, so pandaUsed and the last score are kept.
		XMLScenarioRW.writeScenarioFile(Game.mContext, scenario);
		Score.update();
		Menu.changeUIFromCurrentTo(MenuPagesList.ENDLEVELUI);
		Menu.currentPage = MenuPagesList.ENDLEVELUI;
	}
}
