/*
 * Follows the player body by its id each frame and enters the draw list (through setDrawLayer) or
 * leaves it as the panda crosses the top of the view. shown remembers whether the marker is in the
 * list, so each crossing adds or removes it once.
 */
package com.zaldaren.pvnzoomfree;

import com.zaldaren.pvnzoomfree.pandas.Panda;

/**
 * The target marker: while the flying panda is above the top of the view, a marker at the top edge
 * shows where it is.
 */
public class PandaSeeker extends GameObject {
	public static final int SIZE = 16;
	private boolean shown = false;

	public static void init() {
		PandaSeeker seeker = new PandaSeeker();
		seeker.loadImage("seeker");
		seeker.setSize(SIZE, SIZE);
		Box2d.level.gameObjects.add(seeker);
	}

	@Override
	public void update(long elapsedTime) {
		int id = Box2d.level.playerObjectIndex;
		// Level y of the view's top edge: the same mapping Launcher.pullTo uses for y, taken at
		// screen y 0.
		float top = Game.mHeight - Game.mHeight * Camera.currentYPosition;
		// True only when the whole panda, its centre plus RADIUS, is above the edge.
		boolean above = Level.onFly && id != -1 && Box2d.getY(id) * 100 + Panda.RADIUS < top;
		if (above) {
			// Centred on the panda's x, 4 px below the edge.
			position.set((int) (Box2d.getX(id) * 100) - SIZE / 2, (int) top + 4);
			if (!shown)
				setDrawLayer(6.0f);
		} else if (shown) {
			Level.removeDrawableObject(this);
		}
		shown = above;
	}
}
