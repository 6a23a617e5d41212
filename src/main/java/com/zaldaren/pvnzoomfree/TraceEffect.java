/*
 * All state is static, and update drives it each frame. A flight's start is detected as flying now
 * but not in the last frame, which clears the old trail. While flying, a dot is dropped at the
 * body's centre every DOT_INTERVAL ms. Dots are only draw-list entries, and nothing moves them.
 */
package com.zaldaren.pvnzoomfree;

import java.util.ArrayList;

/**
 * The trail of the last shot: dots dropped behind the flying panda, kept until the next shot.
 */
public class TraceEffect {
	public static final long DOT_INTERVAL = 60;
	public static final float TRACE_LAYER = 2;
	private static final ArrayList<DrawableObjects> dots = new ArrayList<DrawableObjects>();
	private static long sinceDot;
	private static boolean wasFlying;

	public static void reset() {
		for (DrawableObjects d : dots)
			Level.removeDrawableObject(d);
		dots.clear();
		sinceDot = 0;
		wasFlying = false;
	}

	public static void update(long dt) {
		int index = Box2d.level.playerObjectIndex;
		// Flying needs a live body at the index, not just onFly, so a removed panda ends the
		// trail.
		boolean flying = Level.onFly && index >= 0 && index < Box2d.level.physicalGameObjects.size()
				&& Box2d.level.physicalGameObjects.get(index) != null;
		if (flying && !wasFlying)
			reset();
		wasFlying = flying;
		if (!flying)
			return;
		sinceDot += dt;
		if (sinceDot < DOT_INTERVAL)
			return;
		// Reset to 0 instead of reduced by the interval, so with 16 ms frames a dot falls every 64
		// ms.
		sinceDot = 0;
		PhysicalGameObject panda = Box2d.level.physicalGameObjects.get(index);
		DrawableObjects dot = new DrawableObjects();
		dot.loadImage("trace");
		dot.position.set(panda.position.x + panda.width / 2 - dot.width / 2,
				panda.position.y + panda.height / 2 - dot.height / 2);
		dot.setDrawLayer(TRACE_LAYER);
		dots.add(dot);
	}
}
