package com.zaldaren.pvnzoomfree.pandas;

import com.zaldaren.pvnzoomfree.PhysicalGameObject;
import com.zaldaren.pvnzoomfree.TypeDinamicalObjects;

/**
 * A small panda split off by a power. It leaves with its shot.
 */
public class PandaMini extends PhysicalGameObject {
	public static final int RADIUS = 9;

	PandaMini() {
		typeDinamicalObjects = TypeDinamicalObjects.PANDA;
		isCircle = true;
		radius = RADIUS;
		density = 2f;
		friction = 0.6f;
		restitution = 0.3f;
		setDrawLayer(5.0f);
	}

	public static PandaMini createPandaMini(int x, int y, float vx, float vy) {
		PandaMini mini = new PandaMini();
		Panda.place(mini, "panda_mini1", x, y, vx, vy);
		return mini;
	}
}
