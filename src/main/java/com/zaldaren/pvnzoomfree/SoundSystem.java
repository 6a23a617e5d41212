/*
 * The static state holds the shared pool, and each Sound keeps its resource id plus the id the
 * pool gave it. release and play copy pool into a local first, so each of them reads the field
 * once and skips a null pool.
 */
package com.zaldaren.pvnzoomfree;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Sound effects on a SoundPool. sm (the master volume) exists from class load, since the menus set it
 * before init; init loads the effects, and play() scales them by the master volume.
 */
public class SoundSystem {
	public static final SoundSystem sm = new SoundSystem();
	public static boolean isInited = false;

	public static final Sound SOUND_ON_BRICK_DESTROY = new Sound(R.raw.brick_destroy);

	private static SoundPool pool;
	private float masterVolume = 1f;

	public static void init(Context context){
		// Up to 4 effects play at once, on the music stream, so the media volume governs them.
		pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// Every Sound constant needs its own load call here; one that is not loaded keeps soundId
		// 0.
		SOUND_ON_BRICK_DESTROY.load(context);
		isInited = true;
	}

	// Frees the pool; the next init loads the effects again.
	public static void release(){
		SoundPool p = pool;
		pool = null;
		isInited = false;
		if (p != null) p.release();
	}

	public void setMasterVolume(float volume){
		masterVolume = volume;
	}

	public float getMasterVolume(){
		return masterVolume;
	}

	public static class Sound {
		private final int resId;
		private int soundId;

		Sound(int resId){
			this.resId = resId;
		}

		void load(Context context){
			// SoundPool loads asynchronously, so a play before the load finishes may be silent.
			soundId = pool.load(context, resId, 1);
		}

		// Silent until init has loaded the effect.
		public void play(){
			SoundPool p = pool;
			// The same volume on both channels, priority 1, no loop, normal rate.
			if (p != null) p.play(soundId, sm.masterVolume, sm.masterVolume, 1, 0, 1f);
		}
	}
}
