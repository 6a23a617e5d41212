/*
 * Frames are shared by key: objects hold a Frame and read its texture id, size and u, v when they
 * draw. Texture deletion is split across threads: reset queues a GL id under a lock, and
 * deleteReleased deletes the queue on the GL thread. flush_textures only empties the map and makes
 * no GL call. Art from res/drawable keeps its resource id, so loadTextures can upload it again
 * alongside the assets.
 */
package com.zaldaren.pvnzoomfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * All game art: one PNG per frame in assets/textures, keyed by its upper-case file name without
 * ".png". Each frame gets its own GL texture, padded to power-of-two sizes.
 */
public class TextureLibrary {
	/**
	 * A ConcurrentHashMap, since it is cleared on the UI thread and filled on the GL thread.
	 */
	public static Map<String, Frame> frames = new ConcurrentHashMap<String, Frame>();
	/**
	 * GL ids waiting for deletion, guarded by their own lock.
	 */
	private static final ArrayList<Integer> released = new ArrayList<Integer>();

	/** A GL texture; name is its GL id, 0 when none. */
	public static class Texture {
		public int name;
		/** drawable resource it came from, 0 for assets */
		int resId;

		/** Frees the GL texture (on the GL thread, at the next frame). */
		public void reset() {
			if (name != 0)
				synchronized (released) {
					released.add(name);
				}
			// name goes to 0 even when it is already 0, so a second reset queues nothing.
			name = 0;
		}
	}

	/** One frame: the art's size in pixels and the part (u, v) of its texture it fills. */
	public static class Frame {
		public Texture tex_id = new Texture();
		int width, height;
		/**
		 * The fraction of the padded texture the art covers; 1 until it is uploaded.
		 */
		float u = 1, v = 1;

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/**
	 * Loads every frame of assets/textures. Frames already known keep their objects and get new
	 * texture ids, so objects made before a lost GL context draw again.
	 */
	public static void loadTextures(GL10 gl, Context context) {
		String[] files;
		try {
			files = context.getAssets().list("textures");
		} catch (IOException e) {
			// An unreadable asset list or file stops the whole load with an unchecked exception.
			throw new RuntimeException(e);
		}
		for (String file : files) {
			if (!file.endsWith(".png"))
				continue;
			String key = file.substring(0, file.length() - 4).toUpperCase(Locale.US);
			// Existing Frame objects are reused, not replaced, so references already held see the
			// new id.
			Frame frame = frames.get(key);
			if (frame == null)
				frame = new Frame();
			try {
				InputStream in = context.getAssets().open("textures/" + file);
				upload(gl, frame, BitmapFactory.decodeStream(in));
				in.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			frames.put(key, frame);
		}
		// Second pass: frames from res/drawable (resId != 0) are not in the asset list, so they
		// are decoded from their resources again.
		for (Frame frame : frames.values())
			if (frame.tex_id.resId != 0)
				upload(gl, frame, decodeResource(context, frame.tex_id.resId));
	}

	/**
	 * Loads res/drawable/NAME as the frame NAME (upper case); false when there is no such art.
	 */
	public static boolean loadTutorialTexture(GL10 gl, Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		// getIdentifier returns 0 when no drawable has this name.
		if (id == 0)
			return false;
		Frame frame = new Frame();
		frame.tex_id.resId = id;
		upload(gl, frame, decodeResource(context, id));
		// Replaces any frame under the same key with a new object.
		frames.put(name.toUpperCase(Locale.US), frame);
		return true;
	}

	private static Bitmap decodeResource(Context context, int id) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inScaled false keeps the image at its pixel size instead of scaling it for the screen
		// density.
		o.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), id, o);
	}

	/**
	 * Android decodes to premultiplied alpha, which the GL_ONE blending expects. The bitmap is put
	 * in the top-left corner of a power-of-two texture.
	 */
	private static void upload(GL10 gl, Frame frame, Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// Picks the smallest power of two at least the size: a 100 x 64 bitmap goes into 128 x 64,
		// so u is 0.78125 and v is 1.
		int pw = 1, ph = 1;
		while (pw < w)
			pw *= 2;
		while (ph < h)
			ph *= 2;
		Bitmap padded = bitmap;
		if (pw != w || ph != h) {
			padded = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
			new Canvas(padded).drawBitmap(bitmap, 0, 0, null);
		}
		int[] ids = new int[1];
		// Needs a current GL context, so this runs on the GL thread.
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		// Linear filtering with no mipmaps.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, padded, 0);
		frame.tex_id.name = ids[0];
		frame.width = w;
		frame.height = h;
		frame.u = w / (float) pw;
		frame.v = h / (float) ph;
		// Both bitmaps are recycled after the upload, so the caller must not use its bitmap
		// afterwards.
		if (padded != bitmap)
			padded.recycle();
		bitmap.recycle();
	}

	/** Deletes the textures given up by Texture.reset; called on the GL thread. */
	public static void deleteReleased(GL10 gl) {
		synchronized (released) {
			// Deletes each id, then empties the queue while still holding the lock, so an id
			// queued by a concurrent reset is not lost.
			for (int name : released)
				gl.glDeleteTextures(1, new int[] { name }, 0);
			released.clear();
		}
	}

	/**
	 * Forgets every frame (the GL context goes with the activity). Runs on the UI thread, so no GL
	 * call is made; the renderer loads the art again when it finds the library empty.
	 */
	public static void flush_textures() {
		// After this, loadTextures creates new Frame objects, so a Frame kept from before is not
		// updated.
		frames.clear();
	}
}
