/*
 * Holds the refresh interval that ParamsParser reads from the ad server's params answer; it has no
 * setter, so the value is fixed at construction.
 */
package com.zaldaren.ad.obj;

/**
 * Parameters of the own ad server for one application.
 */
public class AdParams {

	private int refreshRate;

	public AdParams(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	// seconds until the own-network ad reloads
	public int getRefreshRate() {
		return refreshRate;
	}
}
