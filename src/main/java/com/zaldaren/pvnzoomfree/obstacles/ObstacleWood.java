/*
 * Wood obstacle factory: every createObstacle overload makes a new ObstacleWood, whose constructor
 * fixes its material values through ObstacleMaterial. It then passes the body, an image name, an
 * angle and the shape's points to the inherited build or circle, and returns whatever int they
 * return.
 */
package com.zaldaren.pvnzoomfree.obstacles;

public class ObstacleWood extends ObstacleMaterial {

	public ObstacleWood() {
		super(100, 1, 6f, 0.8f, 0.8f, 0.1f);
	}

	public static int createObstacle(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		// Four corners without an image: the default image WOOD_RECT1 is used, with angle 0.
		return build(new ObstacleWood(), "WOOD_RECT1", 0, x1, y1, x2, y2, x3, y3, x4, y4);
	}

	public static int createObstacle(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, String imageName, float angle) {
		return build(new ObstacleWood(), imageName, angle, x1, y1, x2, y2, x3, y3, x4, y4);
	}

	public static int createObstacle(int x, int y, int R, String imageName) {
		return circle(new ObstacleWood(), x, y, R, imageName);
	}

	public static int createObstacle(int x1, int y1, int x2, int y2, int x3, int y3, String imageName, float angle) {
		return build(new ObstacleWood(), imageName, angle, x1, y1, x2, y2, x3, y3);
	}
}
