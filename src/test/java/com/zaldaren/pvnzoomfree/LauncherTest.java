/*
 * Checks that the manifest's launch intent resolves to MainMenuScreen, that the menu's five
 * buttons are shown with a click listener and a drawable, and that Play, Options and About each
 * start their own screen. Before each test the music tracks are registered, so the menu can build
 * its player. The main looper is idled after setup and after each click, so posted work has run
 * before the assertions.
 */
package com.zaldaren.pvnzoomfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zaldaren.pvnzoomfree.activities.About;
import com.zaldaren.pvnzoomfree.activities.MainMenuScreen;
import com.zaldaren.pvnzoomfree.activities.Options;
import com.zaldaren.pvnzoomfree.activities.SelectScenarios;

/** The launcher, its menu, and the screens the menu opens, through the manifest and the layouts. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * The test application, set again before every test.
	 */
	private Context ctx;

	/**
	 * Runs before each test, ahead of any menu being built.
	 */
	@Before
	public void registerMusic() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		Host.registerMusic();
	}

	@Test
	public void launcherShowsTheMainMenuButtons() {
		// Resolved from the manifest's launcher entry; if there were none, the call would return
		// null and getComponent would throw.
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		assertEquals(MainMenuScreen.class.getName(), launch.getComponent().getClassName());

		// setup() runs create, start, postCreate, resume and visible, so the buttons can report
		// isShown as true.
		Activity menu = Robolectric.buildActivity(MainMenuScreen.class, launch).setup().get();
		// Runs what the menu posted during setup before the buttons are checked.
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] { R.id.PlayButton, R.id.OptionButton, R.id.AboutButton, R.id.ExitButton, R.id.SoundButton }) {
			View button = menu.findViewById(id);
			// The failure message names the button by its resource entry name; all four conditions
			// must hold for every id.
			assertTrue(menu.getResources().getResourceEntryName(id), button instanceof ImageView && button.isShown()
					&& button.hasOnClickListeners() && ((ImageView) button).getDrawable() != null);
		}
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		// Read together with screens by index: buttons[i] must start screens[i].
		int[] buttons = { R.id.PlayButton, R.id.OptionButton, R.id.AboutButton };
		Class<?>[] screens = { SelectScenarios.class, Options.class, About.class };
		for (int i = 0; i < buttons.length; i++) {
			// A tap sets the menu paused until its next onResume: one fresh menu per button.
			Activity menu = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			menu.findViewById(buttons[i]).performClick();
			// Lets any start posted by the click run before the started intent is read.
			shadowOf(Looper.getMainLooper()).idle();
			// Takes the oldest intent recorded on this menu's shadow; if the click started
			// nothing, this is null and getComponent throws.
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}
}
