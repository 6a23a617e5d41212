package com.zaldaren.pvnzoomfree;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldaren.pvnzoomfree.activities.MainActivity;
import com.zaldaren.pvnzoomfree.activities.MainMenuScreen;
import com.zaldaren.stubs.AdServerStub;

/**
 * The start command: runs the app in Robolectric and plays the host's part (media, GL thread, taps).
 * mvn -B test -Dtest=Start -Dtaps=PlayButton,scenario1 -Dframes=30
 * Prints each screen's activity and visible views, and saves target/screen-n-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class Start {
	private final ArrayList<Activity> stack = new ArrayList<Activity>();
	private final ExecutorService glThread = Executors.newSingleThreadExecutor();
	private final GL10 gl = GL10Stub.create();
	private int screen = 0;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Field f : R.raw.class.getFields())
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + f.getInt(null))),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		AdServerStub server = AdServerStub.start();
		System.setProperty(AdServerStub.SETTING, server.url());
		stack.add(Robolectric.buildActivity(MainMenuScreen.class).setup().get());
		settle();
		show();
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.isEmpty() || stack.isEmpty())
				continue;
			Activity a = top();
			int id = a.getResources().getIdentifier(tap, "id", a.getPackageName());
			View v = a.findViewById(id);
			Dialog d = ShadowDialog.getLatestDialog();
			if (v == null && d != null && d.isShowing())
				v = d.findViewById(id);
			System.out.println("tap " + tap + (v == null ? ": no such view on this screen" : ""));
			if (v != null)
				v.performClick();
			settle();
			show();
		}
		glThread.shutdown();
		server.stop();
	}

	/** Runs main looper work, follows started activities and drops finished ones, until nothing changes. */
	private void settle() throws Exception {
		for (int quiet = 0; quiet < 10; quiet++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() == null)
				System.out.println("started outside the app: " + next);
			else if (next != null) {
				Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				stack.add(Robolectric.buildActivity(c, next).setup().get());
				if (stack.get(stack.size() - 1) instanceof MainActivity)
					drive();
				quiet = 0;
			}
			if (stack.removeIf(Activity::isFinishing))
				quiet = 0;
		}
	}

	/** The host's GL thread: surface created and changed, then frames (-Dframes, default 30). */
	private void drive() throws Exception {
		GLSurfaceView.Renderer r = MainActivity.gameRenderer;
		glThread.submit(() -> {
			r.onSurfaceCreated(gl, null);
			r.onSurfaceChanged(gl, Game.mWidth, Game.mHeight);
		}).get();
		for (int i = Integer.getInteger("frames", 30); i > 0; i--) {
			glThread.submit(() -> r.onDrawFrame(gl)).get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1);
	}

	private void show() throws Exception {
		if (stack.isEmpty()) {
			System.out.println("screen " + screen + ": none, the app has finished");
			return;
		}
		Activity a = top();
		String name = a.getClass().getSimpleName();
		System.out.println("screen " + screen + ": " + name);
		View decor = a.getWindow().getDecorView();
		print(decor);
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		decor.draw(canvas);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			View dv = d.getWindow().getDecorView();
			System.out.println(" dialog " + d.getClass().getSimpleName());
			print(dv);
			canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/screen-" + screen++ + "-" + name + ".png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void print(View v) {
		if (!v.isShown())
			return;
		if (v.getId() != View.NO_ID && v.getId() > 0x7f000000)
			System.out.println("  " + v.getResources().getResourceEntryName(v.getId()) + " " + v.getClass().getSimpleName()
					+ (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
		else if (v instanceof TextView)
			System.out.println("  " + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
