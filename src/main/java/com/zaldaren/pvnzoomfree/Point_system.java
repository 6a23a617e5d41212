/*
 * Turns a score into one rising particle per decimal digit, each showing the frame equal to its
 * digit, centred over the object.
 */
package com.zaldaren.pvnzoomfree;

/**
 * Points shown where they were won: digits that rise above the object for a second.
 */
public class Point_system {
	public static final long POINTS_LIFE = 1000;

	public static void createPoints(PhysicalGameObject obj, int points) {
		if (points <= 0)
			return;
		String text = String.valueOf(points);
		int w = TextureLibrary.frames.get("DIGIT1").getWidth();
		// Centres the digits: 5000 with 10 px digits spans 40 px, starting 20 px left of the
		// object's centre.
		int x = obj.position.x + obj.width / 2 - text.length() * w / 2;
		// Each digit moves up at 60 px/s with no gravity, so it rises 60 px in its one-second
		// life.
		for (int i = 0; i < text.length(); i++)
			Game.particleSystem.add("digit1", text.charAt(i) - '0', x + i * w, obj.position.y, 0, -60, 0,
					0, POINTS_LIFE);
	}
}
