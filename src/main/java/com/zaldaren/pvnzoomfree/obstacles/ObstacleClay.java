/*
 * Clay obstacles in four-point and circle forms: score 120, 1 unit per frame, worn by hits over 5
 * m/s, density 1.6, friction 1, no bounce. A 2-frame image gives durability 2, and one 12 m/s hit
 * costs both units.
 */
package com.zaldaren.pvnzoomfree.obstacles;

public class ObstacleClay extends ObstacleMaterial {

	public ObstacleClay() {
		super(120, 1, 5f, 1.6f, 1.0f, 0.0f);
	}

	/**
	 * Without an image the default clay rectangle is used at angle 0.
	 */
	public static int createObstacle(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		return build(new ObstacleClay(), "CLAY_RECT1", 0, x1, y1, x2, y2, x3, y3, x4, y4);
	}

	public static int createObstacle(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, String imageName, float angle) {
		return build(new ObstacleClay(), imageName, angle, x1, y1, x2, y2, x3, y3, x4, y4);
	}

	public static int createObstacle(int x, int y, int R, String imageName) {
		return circle(new ObstacleClay(), x, y, R, imageName);
	}
}
