/*
 * Settings screen that lets the player step the music and sound-effect volumes in tenths, wipe
 * saved level progress, and go back. Volumes live on the shared MainMenuScreen.music track and on
 * SoundSystem.sm. onResume loads them from app preferences into the musicVolume, effectVolume and
 * soundOn fields, the click handler changes them, and onPause writes them back. The static
 * MusicManager.musicKeepPlaying flag is set on each deliberate exit (back button, clean-levels
 * button, Back key) and tells onStop whether to keep the shared music alive or release it.
 */
package com.zaldaren.pvnzoomfree.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zaldaren.pvnzoomfree.BatteryManager;
import com.zaldaren.pvnzoomfree.Constants;
import com.zaldaren.pvnzoomfree.GameParameters;
import com.zaldaren.pvnzoomfree.Level;
import com.zaldaren.pvnzoomfree.R;
import com.zaldaren.pvnzoomfree.SoundSystem;
import com.zaldaren.pvnzoomfree.XMLScenarioRW;
import com.zaldaren.pvnzoomfree.audio.MusicFactory;
import com.zaldaren.pvnzoomfree.audio.MusicManager;
import com.zaldaren.pvnzoomfree.pandas.PandaTypes;
import com.zaldaren.pvnzoomfree.utils.Preferences;

public class Options extends Activity implements View.OnClickListener
{

	TextView musicVolumeValue, effectVolumeValue;
	/**
	 * Last volumes applied, kept so onPause can save them; soundOn turns false only when a minus
	 * press leaves both at zero.
	 */
	float musicVolume, effectVolume;
	boolean soundOn;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (MainMenuScreen.showLogActivity)
			Log.i("-", "OPtions onCreate");
		setContentView(R.layout.options);

		ImageView backb = (ImageView) findViewById(R.id.BackButtonOptions);
		if (backb != null)
			backb.setOnClickListener(this);

		ImageView clearLevels = (ImageView) findViewById(R.id.CleanLevelsButton);
		if (clearLevels != null)
			clearLevels.setOnClickListener(this);

		ImageView musicMinus = (ImageView) findViewById(R.id.MusicVolumeMinus);
		if (musicMinus != null)
			musicMinus.setOnClickListener(this);

		ImageView musicPlus = (ImageView) findViewById(R.id.MusicVolumePlus);
		if (musicPlus != null)
			musicPlus.setOnClickListener(this);

		ImageView effectMinus = (ImageView) findViewById(R.id.EffectVolumeMinus);
		if (effectMinus != null)
			effectMinus.setOnClickListener(this);

		ImageView effectPlus = (ImageView) findViewById(R.id.EffectVolumePlus);
		if (effectPlus != null)
			effectPlus.setOnClickListener(this);

		// One font from assets is shared by every label; each view is null-checked, so a layout
		// without it is simply skipped.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/china2.TTF");
		TextView tv = (TextView) findViewById(R.id.OptionsText);
		if ((tv != null) && (tf != null))
			tv.setTypeface(tf);

		tv = (TextView) findViewById(R.id.ClearLevelsText);
		if ((tv != null) && (tf != null))
			tv.setTypeface(tf);

		tv = (TextView) findViewById(R.id.MusicVolumeText);
		if ((tv != null) && (tf != null))
			tv.setTypeface(tf);

		tv = (TextView) findViewById(R.id.EffectVolumeText);
		if ((tv != null) && (tf != null))
			tv.setTypeface(tf);

		musicVolumeValue = (TextView) findViewById(R.id.MusicVolumeValue);
		if (musicVolumeValue != null)
		{
			if (tf != null)
				musicVolumeValue.setTypeface(tf);

			// Shows the live volume, not the saved one, as a float string such as 0.7.
			musicVolumeValue.setText(String.valueOf(MainMenuScreen.music.getVolume()));
		}

		effectVolumeValue = (TextView) findViewById(R.id.EffectVolumeValue);
		if (effectVolumeValue != null)
		{
			if (tf != null)
				effectVolumeValue.setTypeface(tf);

			effectVolumeValue.setText(String.valueOf(SoundSystem.sm.getMasterVolume()));
		}

		if (MainMenuScreen.showLogHEapSize)
		{
			Log.i("-", "minimum heap size=" + String.valueOf(MainMenuScreen.vr.getMinimumHeapSize()));
			Log.i("-", "" + String.valueOf(MainMenuScreen.vr.getExternalBytesAllocated()));
		}
	} // oncreate

	public void onClick(View ev)
	{

		// Every button in the layout routes here and is told apart by its view id.
		switch (ev.getId())
		{
		case R.id.BackButtonOptions:
			// Marks the exit as deliberate so onStop keeps the shared music playing for the next
			// screen.
			MusicManager.musicKeepPlaying = true;
			finish();
			break;
		case R.id.CleanLevelsButton:
		{
			// clean levels + return to main menu
			XMLScenarioRW.deleteFiles(this);
			// Drops the cached progress, so the next screen reads the defaults.
			GameParameters.scenarios = null;
			Level.onTutorial = true;

			// Re-enables every panda type and the bamboo flag by writing true under each enum
			// name, then commits once so all keys are stored together.
			PandaTypes[] pTypes = PandaTypes.values();
			for (int i = 0; i < pTypes.length; i++)
			{
				Preferences.editor.putBoolean(pTypes[i].toString(), true);
			}
			Preferences.editor.putBoolean("bamboo", true);
			Preferences.editor.commit();

			MusicManager.musicKeepPlaying = true;
			MusicManager.musicKeepPlaying = true;
			finish();
		}
			break;
		case R.id.MusicVolumePlus:
			// Steps up one tenth, rounding first so float drift cannot build up: at 0.7,
			// round(7.0)=7, plus 1 gives 0.8; at 0.96 (possible from saved prefs), round(9.6)=10
			// gives 1.1, which the next check clamps to 1.
			if (MainMenuScreen.music.getVolume() < 1)
			{
				MainMenuScreen.music.setVolume((Math.round(MainMenuScreen.music.getVolume() * 10.0F) + 1) / 10.0F);
				if (MainMenuScreen.music.getVolume() > 1)
					MainMenuScreen.music.setVolume(1);
				// Only a real increase turns sound back on; at full volume soundOn is left as it
				// was.
				soundOn = true;
			}
			musicVolume = MainMenuScreen.music.getVolume();
			musicVolumeValue.setText(String.valueOf(MainMenuScreen.music.getVolume()));
			break;
		case R.id.MusicVolumeMinus:
			if (MainMenuScreen.music.getVolume() > 0)
			{
				// At 0.04, round(0.4)=0 minus 1 gives -0.1, which the next check clamps to 0.
				MainMenuScreen.music.setVolume((Math.round(MainMenuScreen.music.getVolume() * 10.0F) - 1) / 10.0F);
				if (MainMenuScreen.music.getVolume() < 0)
					MainMenuScreen.music.setVolume(0);

				musicVolume = MainMenuScreen.music.getVolume();
				// Sound counts as off only when both channels are silent, using the effect volume
				// last recorded in effectVolume.
				if (musicVolume == 0 && effectVolume == 0)
					soundOn = false;
			}
			musicVolumeValue.setText(String.valueOf(MainMenuScreen.music.getVolume()));
			break;
		case R.id.EffectVolumePlus:
			if (SoundSystem.sm.getMasterVolume() < 1)
			{
				SoundSystem.sm.setMasterVolume((Math.round(SoundSystem.sm.getMasterVolume() * 10.0F) + 1) / 10.0F);
				if (SoundSystem.sm.getMasterVolume() > 1)
					SoundSystem.sm.setMasterVolume(1);

			}
			effectVolumeValue.setText(String.valueOf(SoundSystem.sm.getMasterVolume()));

			// Unlike the music plus button, this turns soundOn on even when the effect volume is
			// already 1.
			if (soundOn == false)
			{
				soundOn = true;
			}

			effectVolume = SoundSystem.sm.getMasterVolume();
			break;
		case R.id.EffectVolumeMinus:
			if (SoundSystem.sm.getMasterVolume() > 0)
			{
				SoundSystem.sm.setMasterVolume((Math.round(SoundSystem.sm.getMasterVolume() * 10.0F) - 1) / 10.0F);
				if (SoundSystem.sm.getMasterVolume() < 0)
					SoundSystem.sm.setMasterVolume(0);
			}

			effectVolume = SoundSystem.sm.getMasterVolume();
			// Checked on every press, even when the effect volume was already 0.
			if (musicVolume == 0 && effectVolume == 0)
				soundOn = false;

			effectVolumeValue.setText(String.valueOf(SoundSystem.sm.getMasterVolume()));
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean res = false;
		// Only the first press of Back is handled; repeats from a held key go to the default
		// handling. finish only schedules the close, so onStop still sees the flag set just after
		// it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			finish();
			MusicManager.musicKeepPlaying = true;

			res = true;
		}
		else
			res = super.onKeyDown(keyCode, event);
		return res;
	}

	@Override
	public void onStop()
	{
		if (MainMenuScreen.showLogActivity)
			Log.i("-", "onStop OPtions");
		// A set flag means another screen takes over the music, so it is only consumed. Otherwise
		// all music is released and musicInit cleared so the next onResume rebuilds the track, and
		// the battery manager is cleaned up.
		if (MusicManager.musicKeepPlaying)
		{
			MusicManager.musicKeepPlaying = false;
		}
		else
		{
			MainMenuScreen.MM.releaseAll();
			MainMenuScreen.musicInit = false;

			BatteryManager.cleanup();
		}

		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops the view references and asks for a collection so the layout can be reclaimed
		// sooner.
		musicVolumeValue = null;
		effectVolumeValue = null;
		System.gc();

	}

	@Override
	public void onPause()
	{
		FlurryAgent.onEndSession(getBaseContext());
		if (MainMenuScreen.showLogActivity)
			Log.i("-", "onPause OPtions");

		// Saves unless both the stored and the current soundOn are false, so a screen that stays
		// muted does not rewrite the stored values; onResume reads the same keys back.
		if (Preferences.getSettingsApp(this).getBoolean("soundOn", true) == true || soundOn == true)
		{
			Preferences.getEditerApp(this).putBoolean("soundOn", soundOn);
			Preferences.getEditerApp(this).putFloat("musicVolume", musicVolume);
			Preferences.getEditerApp(this).putFloat("effectVolume", effectVolume);

			Preferences.getEditerApp(this).commit();
		}

		super.onPause();

		// Paused while the screen is hidden; onResume starts it again.
		if (MainMenuScreen.music != null) MainMenuScreen.music.pause();

		if (MainMenuScreen.showLogHEapSize)
		{
			Log.i("-", "minimum heap size=" + String.valueOf(MainMenuScreen.vr.getMinimumHeapSize()));
			Log.i("-", "" + String.valueOf(MainMenuScreen.vr.getExternalBytesAllocated()));
		}

	} // pause

	@Override
	public void onResume()
	{

		FlurryAgent.onStartSession(this.getBaseContext(), Constants.FLURRY_APP_ID);

		if (MainMenuScreen.showLogActivity)
			Log.i("-", "onResume OPtions");

		// The first resume after a release builds the looping track from the raw resource and sets
		// musicInit. An exception is swallowed, leaving musicInit false so the next resume tries
		// again.
		if (!MainMenuScreen.musicInit)
		{
			try
			{
				MainMenuScreen.music = MusicFactory
						.createMusicFromResource(MainMenuScreen.MM, this, R.raw.music);

				MainMenuScreen.musicInit = true;

				MainMenuScreen.music.setLooping(true);

				soundOn = Preferences.getSettingsApp(this).getBoolean("soundOn", true);

				if (soundOn)
				{
					musicVolume = Preferences.getSettingsApp(this).getFloat("musicVolume", 1);
					MainMenuScreen.music.setVolume(musicVolume);
					effectVolume = Preferences.getSettingsApp(this).getFloat("effectVolume", 1);
					SoundSystem.sm.setMasterVolume(effectVolume);
				}
				else
				{
					musicVolume = 0;

					MainMenuScreen.music.setVolume(0);
					effectVolume = 0;
					SoundSystem.sm.setMasterVolume(0);
				}

				MainMenuScreen.music.play();
			}
			catch (Exception ex)
			{
				ex.getMessage();
			}

		}
		else
		{
			// music back in
			if (MusicManager.musicKeepPlaying)
				MainMenuScreen.music.play();
		}

		// Preferences are reapplied on every resume, whichever branch ran above, so with soundOn
		// false both channels are forced to 0 whatever volumes are stored.
		soundOn = Preferences.getSettingsApp(this).getBoolean("soundOn", true);

		if (soundOn)
		{
			musicVolume = Preferences.getSettingsApp(this).getFloat("musicVolume", 1);
			MainMenuScreen.music.setVolume(musicVolume);
			effectVolume = Preferences.getSettingsApp(this).getFloat("effectVolume", 1);
			SoundSystem.sm.setMasterVolume(effectVolume);
		}
		else
		{
			musicVolume = 0;
			MainMenuScreen.music.setVolume(0);
			effectVolume = 0;
			SoundSystem.sm.setMasterVolume(0);
		}

		if (MainMenuScreen.music != null)
			MainMenuScreen.music.play();

		super.onResume();
	} // resume

}
