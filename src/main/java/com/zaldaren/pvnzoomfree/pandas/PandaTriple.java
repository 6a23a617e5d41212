/*
 * The current velocity is rotated by -SPREAD and +SPREAD, and each rotation gives one mini that
 * keeps flying beside the panda.
 */
package com.zaldaren.pvnzoomfree.pandas;

import com.zaldaren.pvnzoomfree.Box2d;

/**
 * Its power splits off two mini pandas, flying SPREAD degrees above and below its course.
 */
public class PandaTriple extends Panda {
	static final double SPREAD = 15;

	@Override
	void power() {
		float vx = Box2d.getVelX(box2dId), vy = Box2d.getVelY(box2dId);
		// Positions are scaled by 100 into the int coordinates that place takes; 3.5 becomes 350.
		int x = (int) (Box2d.getX(box2dId) * 100), y = (int) (Box2d.getY(box2dId) * 100);
		for (int s = -1; s <= 1; s += 2) {
			double a = Math.toRadians(SPREAD * s);
			float c = (float) Math.cos(a), sn = (float) Math.sin(a);
			// Offset 16 + 9 + 2 = 27 px, above for s = -1 and below for s = 1, so the bodies don't
			// overlap; the velocity is the 2D rotation of (vx, vy) by a.
			PandaMini.createPandaMini(x, y + s * (RADIUS + PandaMini.RADIUS + 2), vx * c - vy * sn, vx * sn + vy * c);
		}
	}
}
