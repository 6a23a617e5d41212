// Stand-in for the Smaato ad SDK's BannerStatus (result of a banner request); the real SDK is not available.
package com.smaato.soma;

public enum BannerStatus { SUCCESS, ERROR }
