/*
 * With mHeight 480, y 100 and a 50 px tall object, the bottom edge sits at 480 - 100 - 50 = 330.
 */
package com.zaldaren.pvnzoomfree;

/**
 * Turns a top-origin y (pixels, y down) into the bottom-origin y GL draws the object's bottom edge
 * at.
 */
public class CoordinatSwapper {
	public static float swap(float y, DrawableObjects obj) {
		return Game.mHeight - y - obj.height;
	}
}
