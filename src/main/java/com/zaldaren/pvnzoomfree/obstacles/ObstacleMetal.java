/*
 * Metal obstacles in four-point, circle and triangle forms: score 400, 4 units per frame, worn by
 * hits over 12 m/s, density 3, friction 0.4, restitution 0.1. A 2-frame image gives durability 8,
 * and a 30 m/s hit costs 2 units.
 */
package com.zaldaren.pvnzoomfree.obstacles;

public class ObstacleMetal extends ObstacleMaterial {

	public ObstacleMetal() {
		super(400, 4, 12f, 3.0f, 0.4f, 0.1f);
	}

	/**
	 * Without an image the default metal rectangle is used at angle 0.
	 */
	public static int createObstacle(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		return build(new ObstacleMetal(), "METAL_RECT1", 0, x1, y1, x2, y2, x3, y3, x4, y4);
	}

	public static int createObstacle(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, String imageName, float angle) {
		return build(new ObstacleMetal(), imageName, angle, x1, y1, x2, y2, x3, y3, x4, y4);
	}

	public static int createObstacle(int x, int y, int R, String imageName) {
		return circle(new ObstacleMetal(), x, y, R, imageName);
	}

	public static int createObstacle(int x1, int y1, int x2, int y2, int x3, int y3, String imageName, float angle) {
		return build(new ObstacleMetal(), imageName, angle, x1, y1, x2, y2, x3, y3);
	}
}
