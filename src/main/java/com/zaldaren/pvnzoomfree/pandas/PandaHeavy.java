/*
 * The slam sets the vertical velocity to SLAM and keeps 30% of the horizontal one, so vx 10
 * becomes 3.
 */
package com.zaldaren.pvnzoomfree.pandas;

import com.zaldaren.pvnzoomfree.Box2d;

/**
 * Its power slams it straight down.
 */
public class PandaHeavy extends Panda {
	static final float SLAM = 20f;

	@Override
	void power() {
		Box2d.setVelocity(box2dId, 0.3f * Box2d.getVelX(box2dId), SLAM);
	}
}
