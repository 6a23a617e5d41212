// Stand-in for the MobGold ad SDK's MobManager (publisher id setting); the real SDK is not available.
package com.android.sdk.mobgold;

public class MobManager {
	public static void setPubId(String pubId) {
	}
}
