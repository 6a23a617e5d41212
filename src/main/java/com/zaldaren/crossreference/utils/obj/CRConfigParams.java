/*
 * Both values are set only by the constructor and read through getters. Delay 3 and period 5 mean
 * starts 3, 8, 13 and so on.
 */
package com.zaldaren.crossreference.utils.obj;

/**
 * When the cross-reference banner shows: first at start number delay, then every period starts.
 */
public class CRConfigParams {

	private int delay;
	private int period;

	public CRConfigParams(int delay, int period) {
		this.delay = delay;
		this.period = period;
	}

	public int getDelay() {
		return delay;
	}

	public int getPeriod() {
		return period;
	}
}
