/*
 * A fragile material, strength 1 and threshold 3 m/s, built only from four points with an image.
 * Its update runs the material logic first, and once that marks it destroyed it spawns the blast
 * bombs through ObstacleBomb and sets each one's velocity.
 */
package com.zaldaren.pvnzoomfree.obstacles;

import com.zaldaren.pvnzoomfree.Box2d;

/**
 * Breaks at the lightest hit and explodes: BLAST bombs fly out from its centre at BLAST_SPEED m/s and
 * destroy the first obstacle or ninja each one touches.
 */
public class ObstacleDynamite extends ObstacleMaterial {
	static final int BLAST = 6;
	static final float BLAST_SPEED = 12f;

	public ObstacleDynamite() {
		super(500, 1, 3f, 1.0f, 0.6f, 0.1f);
	}

	public void update(long deltaTime) {
		super.update(deltaTime);
		if (onDestroy)
			explode();
	}

	private void explode() {
		// Bombs start just outside the piece: a 40 by 16 px piece gives r = 20 + 8 = 28 px.
		int r = Math.max(getBaseWidth(), getBaseHeight()) / 2 + 8;
		for (int i = 0; i < BLAST; i++) {
			// Evenly spaced angles, 60 degrees apart for six bombs; each bomb moves outward along
			// its own offset direction.
			double a = 2 * Math.PI * i / BLAST;
			int id = ObstacleBomb.createObstacle(this, (int) (Math.cos(a) * r), (int) (Math.sin(a) * r));
			Box2d.setVelocity(id, (float) Math.cos(a) * BLAST_SPEED, (float) Math.sin(a) * BLAST_SPEED);
		}
	}

	public static int createObstacle(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, String imageName, float angle) {
		return build(new ObstacleDynamite(), imageName, angle, x1, y1, x2, y2, x3, y3, x4, y4);
	}
}
