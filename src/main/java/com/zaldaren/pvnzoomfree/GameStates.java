/*
 * init clears the play flags, marks the level as starting and playing, and takes lives from
 * Box2d.level, so it must run after the level has loaded.
 */
package com.zaldaren.pvnzoomfree;

/**
 * Play flags of a level that has just loaded (Level.gameStates).
 */
public class GameStates {
	/** pandas the level started with */
	public int startLives;

	public void init() {
		Level.onWin = false;
		Level.onLost = false;
		Level.onFly = false;
		Level.onShot = false;
		Level.onCharge = false;
		Level.onSetUp = false;
		Level.onLaunch = false;
		Level.onLevelStart = true;
		Level.onPlay = true;
		startLives = Box2d.level.lives;
	}
}
