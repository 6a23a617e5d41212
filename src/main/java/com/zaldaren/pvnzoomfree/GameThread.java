package com.zaldaren.pvnzoomfree;

/**
 * Holder for Game.startGameThread. The game runs on the GL thread (GLrenderer.onDrawFrame), so
 * nothing starts this thread; if started, it idles until isRunning is cleared.
 */
public class GameThread extends Thread {
	public volatile boolean isPaused = true;
	public volatile boolean isRunning = false;

	@Override
	public void run() {
		while (isRunning) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
