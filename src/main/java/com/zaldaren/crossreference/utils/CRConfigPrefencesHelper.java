/*
 * Persists two things in one private preferences file: the delay and period pair that decides when
 * the cross-reference banner appears, and a start counter that callers read, change and write
 * back. Each setter uses commit(), so the value is written before the call returns. Every getter
 * falls back to zero for a key never written.
 */
package com.zaldaren.crossreference.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldaren.crossreference.utils.obj.CRConfigParams;

/**
 * Keeps the cross-reference config and the start counter in SharedPreferences.
 */
public class CRConfigPrefencesHelper {
	private static final String PREFS_NAME = "ZaldarenCRPrefs";
	private static final String KEY_DELAY = "cr_delay";
	private static final String KEY_PERIOD = "cr_period";
	private static final String KEY_COUNTER = "cr_counter";

	// no banner until the server sends a config
	private static final int DEFAULT_DELAY = 0;
	private static final int DEFAULT_PERIOD = 0;

	private SharedPreferences mPrefs;

	public CRConfigPrefencesHelper(Context context) {
		// MODE_PRIVATE makes the file readable by this app only.
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// the stored config, or the defaults; never null
	public CRConfigParams getConfig() {
		return new CRConfigParams(mPrefs.getInt(KEY_DELAY, DEFAULT_DELAY), mPrefs.getInt(KEY_PERIOD, DEFAULT_PERIOD));
	}

	public void setConfig(int delay, int period) {
		// Both keys go in one edit, so they are committed together.
		mPrefs.edit().putInt(KEY_DELAY, delay).putInt(KEY_PERIOD, period).commit();
	}

	public int getCounter() {
		// Zero until the first setCounter call.
		return mPrefs.getInt(KEY_COUNTER, 0);
	}

	public void setCounter(int counter) {
		mPrefs.edit().putInt(KEY_COUNTER, counter).commit();
	}
}
