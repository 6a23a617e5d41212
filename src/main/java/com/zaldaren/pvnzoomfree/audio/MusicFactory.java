/*
 * Builds a Music on a raw resource and registers it with the given MusicManager so a later
 * releaseAll frees it; the caller keeps the returned Music to play it.
 */
package com.zaldaren.pvnzoomfree.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicFactory {

	/**
	 * Builds a Music on the raw resource and hands it to the manager. MediaPlayer.create returns
	 * null when the track cannot be prepared: the Music is then silent.
	 */
	public static Music createMusicFromResource(MusicManager mm, Context context, int rawId) throws IOException {
		Music music = new Music(MediaPlayer.create(context, rawId));
		mm.add(music);
		return music;
	}
}
