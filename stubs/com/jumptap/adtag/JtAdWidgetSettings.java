// Stand-in for the Jumptap ad SDK's JtAdWidgetSettings (ids of a banner request); the real SDK is not available.
package com.jumptap.adtag;

public class JtAdWidgetSettings {
	/**
	 * Every setter here drops its value, whereas Jumptap's settings keep them for the ad request.
	 */
	public void setPublisherId(String id) {
	}

	public void setSiteId(String id) {
	}

	public void setSpotId(String id) {
	}

	public void setShouldSendLocation(boolean send) {
	}

	public void setApplicationId(String id) {
	}

	public void setApplicationVersion(String version) {
	}
}
