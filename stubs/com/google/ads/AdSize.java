// Stand-in for the AdMob ad SDK's AdSize (banner sizes); the real SDK is not available.
package com.google.ads;

public class AdSize {
	/**
	 * BANNER carries no width or height in this stub, whereas AdMob's BANNER is 320 by 50.
	 */
	public static final AdSize BANNER = new AdSize();
}
