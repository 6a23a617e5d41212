/*
 * Plain holder for server-sent settings; fields never set keep Java's defaults of zero and false.
 */
package com.zaldaren.adhandler.obj;

/**
 * Application settings that come with the server config.
 */
public class Extra {
	// seconds between banner rotations
	public int refreshRate;
	// minutes between two "support us" popups
	public int adsFreeRate;
	public boolean testMode;
}
