/*
 * Static values read elsewhere. In LEVELSHARD, 27 is scenario 1, level index 1.
 */
package com.zaldaren.pvnzoomfree;

public class Constants {
	public static String FLURRY_APP_ID = "YOUR_FLURRY_APP_ID"; // SET YOUR APP ID HERE before release

	/**
	 * Hard levels, where the banner may show in play: global 1-based level numbers,
	 * scenario index * 25 + level index + 1.
	 */
	public static int[] LEVELSHARD = {8, 10, 27};
}
