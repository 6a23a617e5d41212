// Stand-in for the Nexage ad SDK's NexageAdManager (global settings); the real SDK is not available.
package com.nexage.android;

public class NexageAdManager {
	public static void setDCN(String dcn) {
	}

	public static void setLogging(boolean logging) {
	}
}
