// Stand-in for the AdMob ad SDK's AdRequest (targeting of one banner request); the real SDK is not available.
package com.google.ads;

import android.location.Location;

public class AdRequest {
	public enum ErrorCode { NO_FILL }

	/**
	 * Keywords and location are dropped in this stub, whereas AdMob's AdRequest keeps them to
	 * target the request.
	 */
	public AdRequest addKeyword(String keyword) {
		return this;
	}

	public AdRequest setLocation(Location location) {
		return this;
	}
}
