/*
 * Collects the Music objects built through the factory so that one call frees them all.
 */
package com.zaldaren.pvnzoomfree.audio;

import java.util.ArrayList;

/**
 * Holds every Music made through MusicFactory, so a screen can release them all at once.
 */
public class MusicManager {
	// One-shot: set when the music must keep playing through the next onStop, which clears it.
	public static boolean musicKeepPlaying = false;

	private final ArrayList<Music> musics = new ArrayList<Music>();

	public MusicManager(){
	}

	synchronized void add(Music music){
		musics.add(music);
	}

	/**
	 * The list is emptied after releasing, so the manager releases each Music only once and starts
	 * empty for the next ones.
	 */
	public synchronized void releaseAll(){
		for (Music music : musics) music.release();
		musics.clear();
	}
}
