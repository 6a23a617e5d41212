/*
 * Runs the app inside Robolectric and does the host's work: it keeps the activity stack, runs the
 * GL renderer and delivers taps and Back presses. start() launches the app, then handles one tap
 * at a time, and after each it calls settle() and then show(). settle() drains the main looper and
 * turns recorded activity starts and finishes into lifecycle calls on the stack. It calls drive()
 * whenever MainActivity comes on top. show() and walk() read the top of the same stack, share the
 * screen counter, and print and save what is visible.
 */
package com.zaldaren.pvnzoomfree;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldaren.pvnzoomfree.activities.MainActivity;
import com.zaldaren.stubs.AdServerStub;

/**
 * The start command: runs the app in Robolectric and plays the host's part (media, GL thread, taps).
 * mvn -B test -Dtest=Start -Dtaps=PlayButton,scenario1,1 -Dframes=30 (a tap names a view's id, or the first
 * line of a clickable text: "1" is level 1's tile; "back" presses the Back key)
 * Prints each screen's activity and visible views, and saves target/screen-n-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class Start {
	/**
	 * Controllers in start order; the last one is the top activity. top(), windows() and show()
	 * read the last element, so callers must check isEmpty first, as start() and show() do.
	 */
	private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * A single thread, so every renderer call runs on the same thread in submission order, apart
	 * from the main looper's thread.
	 */
	private final ExecutorService glThread = Executors.newSingleThreadExecutor();
	/**
	 * The same GL10 instance is passed to every renderer call.
	 */
	private final GL10 gl = GL10Stub.create();
	/**
	 * Numbers both the printed headings and the PNG names. It only advances when a picture is
	 * saved, so the "none" heading shows the number the next picture would have had.
	 */
	private int screen = 0;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.registerMusic();
		AdServerStub server = AdServerStub.start();
		System.setProperty(AdServerStub.SETTING, server.url());
		// Under Robolectric this only records the launch intent; the first settle() picks it up
		// and builds the activity.
		app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		show();
		// An unset property gives one empty entry, which is skipped, and so are empty entries such
		// as the middle one in "a,,b". Once the stack is empty, every later tap is skipped without
		// a settle or a new screen.
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.isEmpty() || stack.isEmpty())
				continue;
			// Windows are searched from the topmost down, so a view in a showing dialog wins over
			// a view with the same name beneath it.
			View[] windows = windows();
			View v = null;
			for (int i = windows.length - 1; i >= 0 && v == null; i--)
				v = walk(windows[i], tap);
			System.out.println("tap " + tap + (v == null && !tap.equals("back") ? ": no such view on this screen" : ""));
			// A view named "back" may be found above, but the Back key is still sent, as a down/up
			// pair, to the topmost window (the dialog if one is showing).
			if (tap.equals("back"))
				for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
					windows[windows.length - 1].dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
			else if (v != null)
				v.performClick();
			// Every tap gives one printed screen and one PNG, even when it changed nothing.
			settle();
			show();
		}
		glThread.shutdown();
		server.stop();
	}

	/**
	 * Runs main looper work, follows started and finished activities as the host's activity stack, until all is quiet.
	 * The host's order: every started screen comes on top and resumes first; then the finishing ones are stopped and
	 * destroyed, and only the first screen below them that stays is brought back, when a finishing one was on top.
	 */
	private void settle() throws Exception {
		// quiet counts rounds in a row with no start and no finish, and any change resets it to 0.
		// For example, a start seen in round 3 means at least 10 more rounds run before settle
		// returns.
		for (int quiet = 0; quiet < 10; quiet++) {
			// Real sleep lets work on other threads reach the main looper before the looper is
			// idled.
			Thread.sleep(20);
			// Advances the looper clock by 100 ms and runs everything that falls due, including
			// delayed posts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				// An implicit intent has no component in the app, so it is only printed and never
				// put on the stack.
				if (next.getComponent() == null) {
					System.out.println("started outside the app: " + next);
					continue;
				}
				// pause() returns its controller, so below keeps the old top after it has been
				// paused.
				ActivityController<?> below = stack.isEmpty() ? null : stack.get(stack.size() - 1).pause();
				// setup() takes the new activity through create, start and resume. The intent is
				// passed so the activity's getIntent() sees its extras; a class that is not an
				// Activity makes asSubclass throw.
				stack.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
				// The old top is stopped only after the new one has resumed, which is the host's
				// order.
				if (below != null)
					below.stop();
				// Every time MainActivity is started on top, it gets a full surface set-up and a
				// new run of frames.
				if (top() instanceof MainActivity)
					drive();
				quiet = 0;
			}
			ArrayList<ActivityController<? extends Activity>> done = new ArrayList<>();
			for (ActivityController<? extends Activity> c : stack)
				if (c.get().isFinishing())
					done.add(c);
			if (done.isEmpty())
				continue;
			// The top before removal; it decides whether the activity below has to be brought
			// back.
			ActivityController<?> was = stack.get(stack.size() - 1);
			stack.removeAll(done);
			// Only a finishing top brings back the one below it. For example, with [A, B, C] where
			// C finishes: C is paused, B restarts and resumes, C stops, then C is destroyed. If
			// only B finishes, B is destroyed and A is not touched.
			if (done.contains(was)) {
				was.pause();
				// The stack is empty when the last activity finishes; show() then reports that no
				// screen remains.
				if (!stack.isEmpty())
					stack.get(stack.size() - 1).restart().resume();
				was.stop();
			}
			for (ActivityController<?> c : done)
				c.destroy();
			quiet = 0;
		}
	}

	/** The host's GL thread: surface created and changed, then frames (-Dframes, default 30). */
	private void drive() throws Exception {
		// Read from MainActivity's static field each time. If it is null, the task throws, and
		// get() rethrows that as an ExecutionException.
		GLSurfaceView.Renderer r = MainActivity.gameRenderer;
		// get() waits for the surface calls to finish, so no frame runs before the surface is
		// created and sized.
		glThread.submit(() -> {
			r.onSurfaceCreated(gl, null);
			// The surface size is read from Game's static fields at the moment the task runs.
			r.onSurfaceChanged(gl, Game.mWidth, Game.mHeight);
		}).get();
		// The default is 30; a value of 0 or less draws no frames.
		for (int i = Integer.getInteger("frames", 30); i > 0; i--) {
			glThread.submit(() -> r.onDrawFrame(gl)).get();
			// After each frame the main looper advances 16 ms, so main-thread work posted by the
			// frame runs before the next frame. With 30 frames that is 480 ms of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	private Activity top() {
		// Throws IndexOutOfBoundsException on an empty stack.
		return stack.get(stack.size() - 1).get();
	}

	/** The top activity's window, then the dialog showing over it, if any. */
	private View[] windows() {
		// This is the last dialog created, which may have been dismissed already, hence the
		// isShowing check. The returned order is bottom to top.
		Dialog d = ShadowDialog.getLatestDialog();
		View decor = top().getWindow().getDecorView();
		return d != null && d.isShowing() ? new View[] { decor, d.getWindow().getDecorView() } : new View[] { decor };
	}

	private void show() throws Exception {
		if (stack.isEmpty()) {
			System.out.println("screen " + screen + ": none, the app has finished");
			return;
		}
		String name = top().getClass().getSimpleName();
		System.out.println("screen " + screen + ": " + name);
		View[] windows = windows();
		// Sized to the activity's window, and at least 1x1 because createBitmap rejects a zero
		// width or height, which a window not yet laid out would have.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, windows[0].getWidth()), Math.max(1, windows[0].getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		for (View w : windows) {
			// Printing only: a null name never matches anything.
			walk(w, null);
			// A dialog's window is centred over the activity's.
			canvas.translate((bmp.getWidth() - w.getWidth()) / 2f, (bmp.getHeight() - w.getHeight()) / 2f);
			w.draw(canvas);
		}
		// screen is used first and then incremented, giving for example
		// target/screen-0-MainActivity.png. The target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen-" + screen++ + "-" + name + ".png")) {
			// PNG is lossless, so the quality value has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * With a name: the visible view with that id name, or the clickable text whose first line is the name.
	 * Without: prints the visible views' id names, classes and texts.
	 */
	private View walk(View v, String name) {
		// A hidden view is skipped together with its whole subtree, in both modes.
		if (!v.isShown())
			return null;
		// Only ids in the app's 0x7f resource package get a name. Framework ids, generated ids and
		// NO_ID (-1) stay unnamed.
		String id = v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : null;
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
		// In match mode && binds tighter than ||, so the id matches on its own, while text must
		// both be clickable and match. For example, a tile reading "1\n***" matches the tap "1".
		if (name == null && (id != null || text != null))
			System.out.println("  " + (id != null ? id + " " : "") + v.getClass().getSimpleName() + (text != null ? " \"" + text + "\"" : ""));
		else if (name != null && (name.equals(id) || v.hasOnClickListeners() && text != null && text.split("\n")[0].equals(name)))
			return v;
		// Depth first, children in order: a parent is tested before its children and the first
		// match wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = walk(((ViewGroup) v).getChildAt(i), name);
			if (found != null)
				return found;
		}
		return null;
	}
}
