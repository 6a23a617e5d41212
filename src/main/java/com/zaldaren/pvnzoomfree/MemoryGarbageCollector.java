/*
 * doInBackground only requests a collection on a worker thread. The release work happens in
 * onPostExecute, which AsyncTask runs on the UI thread after the collection.
 */
package com.zaldaren.pvnzoomfree;

import android.os.AsyncTask;

import com.zaldaren.pvnzoomfree.activities.MainActivity;
import com.zaldaren.pvnzoomfree.activities.MainMenuScreen;

/**
 * Run when the loaded scenario backgrounds are dropped (callers reset their flags): the backdrop
 * holds no memory of its own (it is a frame of the texture library, freed on the GL thread), so
 * this asks for a collection off the UI thread. With gameExit (set by the quit dialog) it also
 * releases the music and the effects, which the menu's onStop keeps on a quit by Back.
 */
public class MemoryGarbageCollector extends AsyncTask<Void, Void, Void> {
	/**
	 * Static, so it must be set before execute; onPostExecute clears it once the release has run.
	 */
	public static boolean gameExit = false;

	@Override
	protected Void doInBackground(Void... params) {
		System.gc();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (gameExit) {
			// Cleared first, so a later collection does not release again.
			gameExit = false;
			MainMenuScreen.MM.releaseAll();
			MainMenuScreen.musicInit = false;
			// Both music flags are cleared along with the release, and SoundSystem.release sets
			// isInited false, so the next init loads the effects again.
			MainActivity.musicInit = false;
			SoundSystem.release();
		}
	}
}
