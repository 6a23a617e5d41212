/*
 * The power doubles both velocity components, keeping the direction: (4, -3) becomes (8, -6).
 */
package com.zaldaren.pvnzoomfree.pandas;

import com.zaldaren.pvnzoomfree.Box2d;

/**
 * Its power doubles its speed.
 */
public class PandaSpeedy extends Panda {
	@Override
	void power() {
		Box2d.setVelocity(box2dId, 2 * Box2d.getVelX(box2dId), 2 * Box2d.getVelY(box2dId));
	}
}
