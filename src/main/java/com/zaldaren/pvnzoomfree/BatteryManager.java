/*
 * A single static hook with no state of its own; all its work goes to SoundSystem.release().
 */
package com.zaldaren.pvnzoomfree;

/**
 * Called when a screen stops with its music released, that is when the app leaves the foreground.
 */
public class BatteryManager {
	public static void cleanup(){
		// Frees the sound effects too, so the stopped app holds no audio streams; the game screen
		// loads them again (SoundSystem.isInited).
		SoundSystem.release();
	}
}
