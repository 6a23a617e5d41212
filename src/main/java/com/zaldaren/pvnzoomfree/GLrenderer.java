/*
 * Runs on the GL thread and shares static flags with the rest of the game. Each onDrawFrame
 * computes a capped time step and loads textures or a level when asked. It then processes input
 * and, only on the game page while neither won nor lost, advances physics, level, camera, traces
 * and particles. Last it draws a snapshot of Level.item_list through the camera transform.
 * onSurfaceChanged sets GLunit_in_px, which setSize and draw divide by.
 */
package com.zaldaren.pvnzoomfree;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.zaldaren.ad.AdBanner;
import com.zaldaren.pvnzoomfree.activities.MainActivity;
import com.zaldaren.pvnzoomfree.menu.Menu;
import com.zaldaren.pvnzoomfree.menu.MenuPagesList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game loop, run by the GL thread: loads the level, applies input, steps the game while
 * playing and draws the draw list in layer order.
 */
public class GLrenderer implements GLSurfaceView.Renderer {
	/** true while the draw list is being drawn */
	public static volatile boolean iterator_start = false;
	/** false from the start of a frame to its end */
	public static volatile boolean onDrawFrameEnd = true;
	public static volatile boolean surface_was_created = false;
	public static volatile boolean surface_was_changed = false;
	/** longest time step, ms */
	public static final long MAX_STEP = 50;
	/** distance of the near clipping plane */
	private static final float NEAR = 0.5f;

	private final Context mContext;
	private final Game mGame;
	private long lastFrame;

	public GLrenderer(Context context, Game game, int width, int height) {
		mContext = context;
		mGame = game;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glClearColor(0, 0, 0, 1);
		TextureLibrary.loadTextures(gl, mContext);
		surface_was_created = true;
	}

	/**
	 * One GL unit is half the screen height; at distance 1 the view spans the screen
	 * (-mRatio..mRatio, -1..1). Menu quads lie at that distance, so the near plane is put closer.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		// Uses Game.mHeight, not the height argument: mHeight 480 gives 240 px per GL unit.
		Game.GLunit_in_px = Game.mHeight / 2f;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// With the camera at z = -scale, scale 2 shows twice the span of scale 1 in each
		// direction.
		gl.glFrustumf(-Game.mRatio * NEAR, Game.mRatio * NEAR, -NEAR, NEAR, NEAR, 1000);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		surface_was_changed = true;
	}

	public void onDrawFrame(GL10 gl) {
		// a finishing game screen (exit, select levels) loads and draws nothing more
		if (MainActivity.onDestroy || ((Activity) mContext).isFinishing())
			return;
		onDrawFrameEnd = false;
		long now = SystemClock.uptimeMillis();
		// The first frame steps 0 ms. Later frames step the time since the previous frame, capped
		// at MAX_STEP, so a 300 ms stall advances the game only 50 ms.
		long dt = lastFrame == 0 ? 0 : Math.min(now - lastFrame, MAX_STEP);
		lastFrame = now;

		// Textures are also loaded here whenever the frame table is empty.
		if (TextureLibrary.frames.isEmpty())
			TextureLibrary.loadTextures(gl, mContext);
		// Texture deletion needs the GL thread, which is why it happens in the frame.
		TextureLibrary.deleteReleased(gl);
		// A restart takes precedence over a pending level load in the same frame; either one then
		// messages AdBanner.handler.
		if (Game.needRestartLevel) {
			Game.needRestartLevel = false;
			mGame.restart(gl, mContext);
			AdBanner.handler.sendEmptyMessage(5);
		} else if (MainActivity.need_load_level) {
			mGame.loadLevel(gl, mContext);
			AdBanner.handler.sendEmptyMessage(5);
		}

		// Input is processed on every frame, whatever page is showing.
		Game.gameControl.processInput();
		// Once onWin or onLost is set, physics, level and camera freeze while Score and the menu
		// keep updating.
		if (Menu.currentPage == MenuPagesList.GAMEUI && !Level.onWin && !Level.onLost) {
			Box2d.step(dt / 1000f);
			Level.update(dt);
			Game.camera.update(dt);
			TraceEffect.update(dt);
			Game.particleSystem.update(dt);
			if (AdBanner.SHOW_ADV_GLOBAL && AdBanner.SHOW_ADV_IN_GAME && AdBanner.canShowAdPopup())
				AdBanner.handler.sendEmptyMessage(AdBanner.MessageAd.OPEN_POPUP);
		}
		Score.update();
		Game.menu.update(dt);

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// The modelview is reset each frame; each object's push and pop sits on top of it.
		gl.glLoadIdentity();
		gl.glTranslatef(-(Camera.currentPosition + Camera.scale * Game.mRatio), -Camera.currentYPosition,
				-Camera.scale);
		iterator_start = true;
		// The lock is held only while copying. setDrawLayer on another thread waits for the copy,
		// not the whole draw, and the draw never iterates a set that is changing.
		synchronized (Level.item_list) {
			Menu.item_list_copy.clear();
			Menu.item_list_copy.addAll(Level.item_list);
		}
		for (DrawableObjects item : Menu.item_list_copy)
			item.draw(gl);
		iterator_start = false;
		onDrawFrameEnd = true;
	}
}
