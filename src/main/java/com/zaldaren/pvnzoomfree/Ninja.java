/*
 * OnCollision lowers health on each hit. The next update turns zero health, or an onDestroy set
 * elsewhere, into the kill: score, floating points, a count in the level's stats and removal of
 * the body. Between hits, the body's pose is copied from the physics world and the image frame
 * shows the damage.
 */
package com.zaldaren.pvnzoomfree;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * A ninja of the level: a round body. Each hit faster than THRESHOLD m/s costs one health unit per
 * THRESHOLD of speed; with no health left (or when a bomb destroys it) it dies and pays SCORE.
 */
public class Ninja extends PhysicalGameObject {
	public static final float THRESHOLD = 5f;
	public static final int HEALTH = 2;
	public static final int SCORE = 5000;
	int health = HEALTH;

	public Ninja() {
		typeDinamicalObjects = TypeDinamicalObjects.NINJAS;
		isCircle = true;
		density = 1f;
		friction = 0.8f;
		restitution = 0.2f;
		setDrawLayer(4.0f);
	}

	/**
	 * The circle is centred on (x, y). Its mass is read back from the physics world once the body
	 * exists, and the body id is returned.
	 */
	public static int createNinja(int x, int y, int r) {
		Ninja ninja = new Ninja();
		ninja.radius = r;
		ArrayList<Point> points = new ArrayList<Point>();
		points.add(new Point(x, y));
		ninja.loadImage("ninja1");
		ninja.setShape(points, false, false);
		ninja.setSize(2 * r, 2 * r);
		// Inserts at index box2dId, which keeps id and index equal when the id is the current list
		// size; a larger id throws IndexOutOfBoundsException.
		Box2d.level.physicalGameObjects.add(ninja.box2dId, ninja);
		ninja.mass = Box2d.getMass(ninja.box2dId);
		return ninja.box2dId;
	}

	@Override
	public void OnCollision(PhysicalGameObject obj, float speed) {
		if (speed > THRESHOLD)
			health -= (int) (speed / THRESHOLD);
	}

	@Override
	public void update(long elapsedTime) {
		super.update(elapsedTime);
		// removeFromWorld nulls this object's slot, so Level.update stops calling it and the kill
		// is paid once.
		if (health <= 0 || onDestroy) {
			onDestroy = true;
			Level.score += SCORE;
			Point_system.createPoints(this, SCORE);
			GameParameters.currentScenario.levels.get(GameParameters.indexCurrentLevel).ninjas++;
			removeFromWorld();
			return;
		}
		// Frame 0 at full health, frame 1 after one unit of damage, capped at the image's last
		// frame.
		fillTextureFromFrame(Math.min(nFrames - 1, HEALTH - health));
	}
}
