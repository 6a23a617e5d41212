/*
 * Turns the level file's wind into a flag sprite and a steady push on the flying panda.
 * XMLLevelReader fills the static level fields, createWindFlag copies them into Level and adds the
 * flag, and each update applies a force of acceleration() times the panda's mass, so every panda
 * gets the same acceleration whatever its mass.
 */
package com.zaldaren.pvnzoomfree;

import com.zaldaren.pvnzoomfree.obstacles.Landscape;

/**
 * The wind flag behind the launcher, on levels with wind. A headwind pushes the flying panda back
 * (-x), a tailwind forward, with WEAK or STRONG m/s^2.
 */
public class WindFluger extends GameObject {
	public static final float WEAK = 2f, STRONG = 4f;
	// the wind the level file asks for; XMLLevelReader sets them
	public static boolean levelWind = false;
	public static String levelDirection = "headwind", levelForce = "strong";

	public static void createWindFlag() {
		Level.wind = levelWind;
		if (!levelWind)
			return;
		Level.direction = levelDirection;
		Level.windForce = levelForce;
		// Needs Box2d.level.playerCoord from the launcher tag; the 64 px flag stands 24 px left of
		// the launcher, its bottom on the ground top.
		WindFluger flag = new WindFluger();
		flag.loadImage("flag1");
		flag.setSize(32, 64);
		flag.position.set(Box2d.level.playerCoord.x - 24, Landscape.groundTop() - 64);
		// Headwind shows frame 0, any other direction frame 1, or frame 0 when the image has only
		// one frame.
		flag.fillTextureFromFrame("headwind".equals(levelDirection) ? 0 : Math.min(1, flag.nFrames - 1));
		flag.setDrawLayer(3.5f);
		Box2d.level.gameObjects.add(flag);
	}

	/**
	 * The wind's acceleration along x, m/s^2.
	 */
	public static float acceleration() {
		if (!Level.wind)
			return 0;
		float a = "strong".equals(Level.windForce) ? STRONG : WEAK;
		return "headwind".equals(Level.direction) ? -a : a;
	}

	@Override
	public void update(long elapsedTime) {
		int id = Box2d.level.playerObjectIndex;
		if (Level.onFly && id != -1)
			Box2d.applyForce(id, acceleration() * Box2d.getMass(id), 0);
	}
}
