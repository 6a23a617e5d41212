/*
 * Wraps one MediaPlayer behind null checks and synchronized methods, so no call reaches a missing
 * or freed player.
 */
package com.zaldaren.pvnzoomfree.audio;

import android.media.MediaPlayer;

/**
 * One music track on a MediaPlayer. It remembers its volume (MediaPlayer has no getter). With no
 * player (the track could not be opened) or after release it stays silent and every call still works.
 */
public class Music {
	private MediaPlayer player;
	/**
	 * Kept even with no player, so getVolume returns the last value set.
	 */
	private float volume = 1f;

	Music(MediaPlayer player){
		this.player = player;
	}

	public synchronized void play(){
		if (player != null && !player.isPlaying()) player.start();
	}

	public synchronized void pause(){
		if (player != null && player.isPlaying()) player.pause();
	}

	public synchronized void setLooping(boolean looping){
		if (player != null) player.setLooping(looping);
	}

	public synchronized void setVolume(float volume){
		this.volume = volume;
		if (player != null) player.setVolume(volume, volume);
	}

	public float getVolume(){
		return volume;
	}

	synchronized void release(){
		// Nulling the player makes a second release, and every later call, do nothing.
		if (player != null){
			player.release();
			player = null;
		}
	}
}
