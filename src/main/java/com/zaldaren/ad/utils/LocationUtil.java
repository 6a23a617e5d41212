/*
 * Keeps a static, process-wide location cache. init fills it with the newest last-known fix across
 * the enabled providers and registers one shared listener on each provider; after that, every
 * update replaces the fix. removeAllLocationListeners unregisters the listener and lets init run
 * again. Adapters call init before each request that wants a location, then read
 * getCurrentLocation.
 */
package com.zaldaren.ad.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Keeps the last location fix for the ad requests. Without a location permission or provider it
 * just keeps none.
 */
public class LocationUtil {
	private static final String class_tag = LocationUtil.class.getName();

	/**
	 * Non-null means init has run; set back to null when the listeners are removed.
	 */
	private static LocationManager locationManager = null;
	/**
	 * Not cleared by removeAllLocationListeners, so the last fix is still returned after updates
	 * stop.
	 */
	private static Location currentLocation = null;

	/**
	 * One shared instance lets a single removeUpdates call unregister it from every provider.
	 */
	private static final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Any update replaces the fix, whatever its provider or accuracy.
			currentLocation = location;
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public static void init(Context context) {
		// Later calls return at once, so listeners are registered only once until they are
		// removed.
		if (locationManager != null || context == null) {
			return;
		}
		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// getProviders(true) lists only enabled providers.
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				// Keeps whichever last-known fix is newest by getTime(); for example, a fix with
				// time 5000 replaces one with time 3000.
				if (last != null && (currentLocation == null || last.getTime() > currentLocation.getTime())) {
					currentLocation = last;
				}
				// Asks each provider for updates with a minimum interval of 60000 ms and a minimum
				// distance of 100 m.
				locationManager.requestLocationUpdates(provider, 60000, 100, listener);
			}
		} catch (Exception e) {
			// no permission or no provider: ads go without a location
			AdLog.d(class_tag, "No location updates: " + e);
		}
	}

	public static void removeAllLocationListeners() {
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(listener);
			} catch (Exception e) {
				AdLog.d(class_tag, "Cannot remove location listener: " + e);
			}
			// Clearing the manager lets a later init register the listener again.
			locationManager = null;
		}
	}

	// the last fix, or null
	public static Location getCurrentLocation() {
		return currentLocation;
	}
}
