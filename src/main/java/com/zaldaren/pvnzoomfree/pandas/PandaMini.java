/*
 * PandaMini is made only through createPandaMini, which places it with the panda_mini1 image. The
 * constructor replaces the radius that Panda's constructor set before place sizes the body, so the
 * sprite is 18 px across.
 */
package com.zaldaren.pvnzoomfree.pandas;

/**
 * A small panda split off by a power: a panda body of its own size. It leaves with its shot.
 */
public class PandaMini extends Panda {
	public static final int RADIUS = 9;

	PandaMini() {
		radius = RADIUS;
	}

	public static PandaMini createPandaMini(int x, int y, float vx, float vy) {
		PandaMini mini = new PandaMini();
		Panda.place(mini, "panda_mini1", x, y, vx, vy);
		return mini;
	}
}
