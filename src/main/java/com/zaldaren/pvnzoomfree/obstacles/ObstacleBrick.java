/*
 * Brick obstacles in four-point, circle and triangle forms: score 200, 2 durability units per
 * image frame, worn by hits over 8 m/s, density 2, friction 0.9, restitution 0.05. A 3-frame image
 * gives durability 6, and a 20 m/s hit costs 2 units.
 */
package com.zaldaren.pvnzoomfree.obstacles;

public class ObstacleBrick extends ObstacleMaterial {

	public ObstacleBrick() {
		super(200, 2, 8f, 2.0f, 0.9f, 0.05f);
	}

	/**
	 * Without an image the default brick rectangle is used at angle 0.
	 */
	public static int createObstacle(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		return build(new ObstacleBrick(), "BRICK_RECT1", 0, x1, y1, x2, y2, x3, y3, x4, y4);
	}

	public static int createObstacle(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, String imageName, float angle) {
		return build(new ObstacleBrick(), imageName, angle, x1, y1, x2, y2, x3, y3, x4, y4);
	}

	public static int createObstacle(int x, int y, int R, String imageName) {
		return circle(new ObstacleBrick(), x, y, R, imageName);
	}

	public static int createObstacle(int x1, int y1, int x2, int y2, int x3, int y3, String imageName, float angle) {
		return build(new ObstacleBrick(), imageName, angle, x1, y1, x2, y2, x3, y3);
	}
}
