package com.zaldaren.pvnzoomfree;

import android.os.AsyncTask;

import com.zaldaren.pvnzoomfree.activities.MainActivity;
import com.zaldaren.pvnzoomfree.activities.MainMenuScreen;

/**
 * Frees the loaded scenario backgrounds and asks for a collection, off the UI thread. With gameExit
 * (set by the quit dialog) it also releases the music and the effects, which no onStop does on quit.
 */
public class MemoryGarbageCollector extends AsyncTask<Void, Void, Void> {
	public static boolean gameExit = false;

	@Override
	protected Void doInBackground(Void... params) {
		System.gc();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (gameExit) {
			gameExit = false;
			MainMenuScreen.MM.releaseAll();
			MainMenuScreen.musicInit = false;
			MainActivity.musicInit = false;
			SoundSystem.release();
		}
	}
}
