/*
 * Shows the current scenario's levels as a grid of tiles and starts the chosen one. onCreate
 * reloads the scenarios if the static state is gone and builds the tiles from
 * GameParameters.currentScenario; onClick stores the picked level in GameParameters and
 * preferences before opening LoadingScreen. The menu music lives in MainMenuScreen's static fields
 * and is shared with the other menu screens: MusicManager.musicKeepPlaying, set on every way out
 * through this screen, tells onStop to keep it, and any other stop releases it.
 */
package com.zaldaren.pvnzoomfree.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zaldaren.ad.AdBanner;
import com.zaldaren.pvnzoomfree.BatteryManager;
import com.zaldaren.pvnzoomfree.Constants;
import com.zaldaren.pvnzoomfree.GameParameters;
import com.zaldaren.pvnzoomfree.LevelCompleteStat;
import com.zaldaren.pvnzoomfree.R;
import com.zaldaren.pvnzoomfree.Scenario;
import com.zaldaren.pvnzoomfree.SoundSystem;
import com.zaldaren.pvnzoomfree.Values;
import com.zaldaren.pvnzoomfree.audio.MusicFactory;
import com.zaldaren.pvnzoomfree.audio.MusicManager;
import com.zaldaren.pvnzoomfree.utils.Preferences;

import java.io.IOException;

/**
 * The levels of the current scenario. A tap on an open level starts the game through LoadingScreen.
 */
public class SelectLevels extends Activity implements View.OnClickListener
{
    /**
     * Tiles per row; the grid starts a new row every this many levels.
     */
    private static final int LEVELS_IN_ROW = 5;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.levels);
        // After a restart of the process, as MainActivity does.
        if (GameParameters.scenarios == null)
        {
            GameParameters.loadScenarios(this);
            GameParameters.loadCurrentScenarioFromPreferences(this);
        }
        Scenario scenario = GameParameters.currentScenario;
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/china2.TTF");

        TextView title = (TextView) findViewById(R.id.LevelsText);
        title.setTypeface(font);
        // The title counts scenarios from 1, so index 0 shows as Scenario 1.
        title.setText("Scenario " + (GameParameters.indexCurrentScenario + 1));
        findViewById(R.id.BackButtonLevels).setOnClickListener(this);

        // One tile per level, LEVELS_IN_ROW to a row. Open levels show their medals and best score
        // and take taps (the tag is the level index); locked ones are grey and do nothing.
        LinearLayout grid = (LinearLayout) findViewById(R.id.LevelsGrid);
        LinearLayout row = null;
        // 80 dp in pixels: with density 2 each tile is 160 px square.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < scenario.countLevels; i++)
        {
            // With 5 to a row, levels 0 to 4 fill the first row and level 5 opens the second; row
            // is set here on the first pass since i starts at 0.
            if (i % LEVELS_IN_ROW == 0)
            {
                row = new LinearLayout(this);
                // Tiles of two and three lines stay level.
                row.setBaselineAligned(false);
                grid.addView(row);
            }
            LevelCompleteStat level = scenario.levels.get(i);
            TextView tile = new TextView(this);
            tile.setTypeface(font);
            tile.setGravity(Gravity.CENTER);
            tile.setTextColor(Color.WHITE);
            if (level.isOpen)
            {
                tile.setText((i + 1) + "\nmedals " + level.medals + "\nbest " + level.highscore);
                // Completed levels get one colour, open but unfinished ones another.
                tile.setBackgroundColor(level.isComplete ? 0xFF2E8B57 : 0xFFE67E22);
                tile.setTag(i);
                tile.setOnClickListener(this);
            }
            else
            {
                tile.setText((i + 1) + "\nlocked");
                tile.setBackgroundColor(Color.GRAY);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Margins are raw pixels, not scaled by density as the size is.
            params.setMargins(6, 6, 6, 6);
            row.addView(tile, params);
        }
    }

    public void onClick(View v)
    {
        if (v.getId() != R.id.BackButtonLevels)
        {
            // Only open tiles get this listener besides the back button, so every other view here
            // carries its Integer index tag.
            int i = (Integer) v.getTag();
            GameParameters.indexCurrentLevel = i;
            // The string form is 1-based: index 2 becomes level "3".
            GameParameters.currentLevelStr = String.valueOf(i + 1);
            GameParameters.setCurrentLevelInPreferences(this);
            AdBanner.setCameFromSelectLevelInTrue();
            // LoadingScreen starts the game only while this is clear, and sets it.
            Values.startLoading = false;
            startActivity(new Intent(this, LoadingScreen.class));
            // Finished, so that the game's "main menu" lands on the main menu.
            finish();
        }
        else
            finish();
        // Set on both paths so the onStop that follows keeps the menu music playing into the next
        // screen.
        MusicManager.musicKeepPlaying = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A repeat count of 0 reacts only to the first press, not to the repeats of a held key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            MusicManager.musicKeepPlaying = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // The menu music as SelectScenarios keeps it: built again when the game has released it,
    // its volumes read again when it was kept playing.
    public void onResume()
    {
        FlurryAgent.onStartSession(getBaseContext(), Constants.FLURRY_APP_ID);
        // musicInit is false after an onStop released the music, so a new Music is built and
        // registered with MainMenuScreen.MM.
        if (!MainMenuScreen.musicInit)
        {
            try
            {
                MainMenuScreen.music = MusicFactory.createMusicFromResource(MainMenuScreen.MM, this, R.raw.music);
                applyVolumes();
                MainMenuScreen.musicInit = true;
                MainMenuScreen.music.setLooping(true);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else if (MusicManager.musicKeepPlaying)
            applyVolumes();
        // music can still be null if building it threw, so play is guarded.
        if (MainMenuScreen.music != null)
            MainMenuScreen.music.play();
        super.onResume();
    }

    // With sound off both volumes are 0 and the saved values stay untouched.
    private void applyVolumes()
    {
        // Reads the preferences each time, so a change made on another screen takes effect here.
        MainMenuScreen.soundOn = Preferences.getSettingsApp(this).getBoolean("soundOn", true);
        MainMenuScreen.musicVolume = MainMenuScreen.soundOn ? Preferences.getSettingsApp(this).getFloat("musicVolume", 1f) : 0;
        MainMenuScreen.effectVolume = MainMenuScreen.soundOn ? Preferences.getSettingsApp(this).getFloat("effectVolume", 1f) : 0;
        MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
        SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);
    }

    public void onPause()
    {
        FlurryAgent.onEndSession(getBaseContext());
        if (MainMenuScreen.music != null) MainMenuScreen.music.pause();
        super.onPause();
    }

    public void onStop()
    {
        // Leaving through a button or back keeps the music for the next screen; any other stop,
        // such as going to the background, releases all menu music and marks it for rebuilding.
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
}
