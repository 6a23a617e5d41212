/*
 * Registers every raw resource whose field name starts with "music" with Robolectric's shadow
 * media player, giving each a day-long duration and no preparation delay, so players made from
 * those tracks have media info to work with.
 */
package com.zaldaren.pvnzoomfree;

import android.app.Application;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/**
 * The host's part that Robolectric does not do for the app.
 */
public class Host {
	/**
	 * The host's media player knows the app's music tracks (raw music...), each a day long: no run completes a loop,
	 * whose next events Robolectric's media player would queue twice.
	 */
	public static void registerMusic() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each public static int of R.raw is a resource id; f.getInt(null) reads it, and the
		// android.resource URI built from the package name and that id is the data source the info
		// is filed under.
		for (Field f : R.raw.class.getFields())
			if (f.getName().startsWith("music"))
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + f.getInt(null))),
						new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
	}
}
