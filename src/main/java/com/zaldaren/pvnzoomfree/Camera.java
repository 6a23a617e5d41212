/*
 * Static view state shared by input, game loop and renderer, driven by one instance. init sets up
 * a level, scrollBackgroundX handles drags, and update follows the panda or runs the level-start
 * pan. Every path ends in clamp, so currentPosition stays between minPosition and maxPosition.
 */
package com.zaldaren.pvnzoomfree;

/**
 * The view on the level. currentPosition is the world x (GL units) of the screen's left edge;
 * scale is the zoom (1 = one world pixel per screen pixel, larger shows more), and
 * currentYPosition follows scale so the ground stays at the bottom. The renderer's modelview is
 * glTranslatef(-(currentPosition + scale * mRatio), -currentYPosition, -scale). The view stays
 * within the level: from x 0 to Game.level_width.
 */
public class Camera {
	public static float scale = 1;
	public static float maxScale = 1;
	public static float min_game_scale = 1;
	public static float currentPosition = 0;
	public static float currentYPosition = 1;
	/** leftward shift (GL units) per zoom-out step at maxScale */
	public static final float MAX_LEFT_BORDER = 1.0f;
	/** pause before the level-start pan, ms */
	public static final long START_DELAY = 1000;
	/** speed of the level-start pan, GL units per ms */
	public static final float START_SPEED = 0.004f;

	/** ms since the level-start pan may begin */
	public static long tick;
	public static boolean isScrolling, isFollowing, canScrollStart, isScrollingStart, zoom;

	private float scrollStart;
	private boolean wasFlying;

	/**
	 * Per level: closest zoom, looking at the far end of the level; the start pan then brings the
	 * view back to the launcher.
	 */
	public void init() {
		scale = min_game_scale;
		currentYPosition = scale;
		currentPosition = maxPosition();
		isScrolling = false;
		isFollowing = false;
		zoom = false;
		canScrollStart = true;
		isScrollingStart = true;
		tick = 0;
		wasFlying = false;
	}

	/** Leftmost camera position: the level's left edge, where the launcher is. */
	public static float minPosition() {
		return 0;
	}

	/** Rightmost camera position: the screen's right edge on the level's right end. */
	public static float maxPosition() {
		// The visible width is 2 * scale * mRatio GL units, so the rightmost left edge is
		// level_width minus that: level_width 10, scale 1 and mRatio 1.5 give 7. A level narrower
		// than the view gives 0.
		return Math.max(minPosition(), Game.level_width - 2 * scale * Game.mRatio);
	}

	public static void clamp() {
		if (currentPosition > maxPosition())
			currentPosition = maxPosition();
		if (currentPosition < minPosition())
			currentPosition = minPosition();
	}

	/**
	 * A drag: the view follows the finger from where it was when the drag began (x is the finger
	 * now, downX where it went down).
	 */
	public void scrollBackgroundX(int x, int downX) {
		// scrollStart is recorded only while isScrolling is false, which init restores.
		if (!isScrolling) {
			isScrolling = true;
			scrollStart = currentPosition;
		}
		// Pixel travel becomes GL units times scale, since a zoomed-out view moves further per
		// pixel. A 120 px drag to the left with GLunit_in_px 240 and scale 1 moves the view 0.5 to
		// the right.
		currentPosition = scrollStart + (downX - x) * scale / Game.GLunit_in_px;
		clamp();
	}

	/**
	 * Per frame while playing: follow the flying panda, or run the level-start pan.
	 */
	public void update(long dt) {
		// isFollowing turns on only when onFly goes from false to true.
		if (Level.onFly && !wasFlying)
			isFollowing = true;
		wasFlying = Level.onFly;
		int index = Box2d.level.playerObjectIndex;
		// Without a valid player object the follow branch is skipped, and the start pan may run
		// instead.
		if (isFollowing && Level.onFly && index >= 0
				&& index < Box2d.level.physicalGameObjects.size()
				&& Box2d.level.physicalGameObjects.get(index) != null) {
			PhysicalGameObject panda = Box2d.level.physicalGameObjects.get(index);
			// The target puts the panda's pixel centre, in GL units, mid-screen by subtracting
			// half the visible width.
			float target = (panda.position.x + panda.width / 2f) / Game.GLunit_in_px - scale * Game.mRatio;
			// Eases by a share of the gap per frame: dt 20 ms closes 10%, and dt 200 ms or more
			// jumps straight to the target.
			currentPosition += (target - currentPosition) * Math.min(1f, dt / 200f);
		} else if (canScrollStart && isScrollingStart && !Level.onTutorial) {
			tick += dt;
			if (tick > START_DELAY) {
				// After the one-second pause the view slides left 0.2 units per 50 ms frame. Both
				// flags drop once it reaches 0.
				currentPosition -= dt * START_SPEED;
				if (currentPosition <= minPosition())
					canScrollStart = isScrollingStart = false;
			}
		}
		currentYPosition = scale;
		// Clamping last keeps a pan step from leaving the view below 0.
		clamp();
	}
}
