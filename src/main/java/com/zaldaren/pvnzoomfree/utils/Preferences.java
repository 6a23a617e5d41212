/*
 * Holds SharedPreferences and their editors in static fields for the whole app. The tutorial pair
 * is public and set only by init, which must run before anything uses settings or editor. The app
 * pair is private and reached through getters that create it on first use.
 */
package com.zaldaren.pvnzoomfree.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Two preference files: the tutorial flags (keyed by panda type names, and "bamboo") and the app
 * settings (soundOn, musicVolume, effectVolume, the ad start count).
 */
public class Preferences {
	private final static String TUTORIAL_FILENAME = "tutorial_values";
	private final static String APP_FILENAME = "app_values";

	public static SharedPreferences settings;
	public static SharedPreferences.Editor editor;

	private static SharedPreferences settingsApp;
	// One editor for the app settings: callers put through one call and commit through another.
	private static SharedPreferences.Editor editorApp;

	public static void init(Context context){
		// MODE_PRIVATE keeps the file readable by this app alone.
		settings = context.getSharedPreferences(TUTORIAL_FILENAME, Context.MODE_PRIVATE);
		// One editor is kept and shared; its edits stay pending until some caller commits or
		// applies them.
		editor = settings.edit();
	}

	public static void initApp(Context context){
		settingsApp = context.getSharedPreferences(APP_FILENAME, Context.MODE_PRIVATE);
		editorApp = settingsApp.edit();
	}

	// Both getters set up the app settings on first use, for screens that run before the main menu.
	public static SharedPreferences getSettingsApp(Context context){
		// The context is used only on the first call; later calls ignore it.
		if (settingsApp == null) initApp(context);
		return settingsApp;
	}

	public static SharedPreferences.Editor getEditerApp(Context context){
		if (editorApp == null) initApp(context);
		return editorApp;
	}
}
