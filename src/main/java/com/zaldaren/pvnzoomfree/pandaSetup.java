/*
 * Animates one panda from its queue spot to the launcher through static state only, so one setup
 * runs at a time. createPandaSetup copies the type, makes the sprite at the waiting panda's spot
 * and fixes the target. Each update then moves the sprite toward the target at a fixed speed until
 * it arrives and clears settingUp.
 */
package com.zaldaren.pvnzoomfree;

import com.zaldaren.pvnzoomfree.pandas.Panda;

/**
 * Moves the next panda from the queue onto the launcher; settingUp holds while it moves. The panda
 * then waits there (sprite) until Launcher shoots it.
 */
public class pandaSetup {
	public static final float SPEED = 0.6f; // px per ms
	public static boolean settingUp = false;
	public static String type;
	public static GameObject sprite;
	private static int targetX, targetY;

	/**
	 * The waiting panda goes to the launcher's centre (x, y).
	 */
	public static void createPandaSetup(GameObject waiting, int x, int y) {
		// Precondition: waiting must be a WaitingPanda, or the cast throws ClassCastException.
		type = ((WaitingPanda) waiting).type;
		sprite = new GameObject();
		sprite.loadImage(Panda.imageOf(type));
		sprite.setSize(2 * Panda.RADIUS, 2 * Panda.RADIUS);
		sprite.position.set(waiting.position.x, waiting.position.y);
		sprite.setDrawLayer(5.0f);
		// The target is the sprite's top-left corner, so its centre lands on (x, y); for example x
		// = 400 gives targetX = 400 - 16 = 384.
		targetX = x - Panda.RADIUS;
		targetY = y - Panda.RADIUS;
		settingUp = true;
	}

	public static void update(long dt) {
		if (!settingUp)
			return;
		float dx = targetX - sprite.position.x, dy = targetY - sprite.position.y;
		float d = (float) Math.sqrt(dx * dx + dy * dy), step = SPEED * dt;
		// Snaps onto the target when this frame's step would reach or pass it, so the sprite never
		// overshoots; for example d = 10 px and dt = 20 ms give step 12, so it snaps.
		if (d <= step) {
			sprite.position.set(targetX, targetY);
			settingUp = false;
		} else {
			// Moves step px along the line to the target; the casts truncate each axis toward zero
			// to whole pixels.
			sprite.position.offset((int) (dx * step / d), (int) (dy * step / d));
		}
	}
}
