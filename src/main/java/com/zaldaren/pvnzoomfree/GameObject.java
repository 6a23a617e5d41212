package com.zaldaren.pvnzoomfree;

import javax.microedition.khronos.opengles.GL10;

/**
 * Game object representation
 */
public class GameObject extends DrawableObjects {
	/**
	 * If game object is a panda
	 */
	public boolean panda = false;

	/**
	 * Starts as a non-panda. Game.loadLevel places the first panda object on the launcher.
	 */
	public GameObject() {
	}


	/**
	 * Methods update
	 */
	@Override
	public void update(long elapsedTime) {
	}
	

	@Override
	public void draw(GL10 gl) {
		super.draw(gl);
	}

}
