/*
 * Keeps two volatile flags, read across threads, that start paused and not running.
 */
package com.zaldaren.pvnzoomfree;

/**
 * Holder for Game.startGameThread. The game runs on the GL thread (GLrenderer.onDrawFrame), so
 * nothing starts this thread.
 */
public class GameThread extends Thread {
	public volatile boolean isPaused = true;
	public volatile boolean isRunning = false;
}
