/*
 * A menu image stretched to the full screen size, drawn from the top-left corner.
 */
package com.zaldaren.pvnzoomfree.menu;

import com.zaldaren.pvnzoomfree.Game;

/**
 * A full-screen image behind a menu page (e.g. BG_GREY).
 */
public class Background extends MenuDrawableObject {
	public Background(String image) {
		loadImage(image);
		setSize(Game.mWidth, Game.mHeight);
		position.set(0, 0);
	}
}
