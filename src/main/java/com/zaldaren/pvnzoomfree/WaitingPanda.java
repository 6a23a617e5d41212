/*
 * The level file's pandas are collected with addPanda after clearPandasList. initWaitingPandas
 * then turns them into sprites on the ground and sets lives to their count. The calls must come in
 * that order: clear, add each panda, then init.
 */
package com.zaldaren.pvnzoomfree;

import com.zaldaren.pvnzoomfree.obstacles.Landscape;
import com.zaldaren.pvnzoomfree.pandas.Panda;

import java.util.ArrayList;

/**
 * A panda waiting its turn in the queue on the ground left of the launcher. Box2d.level.wPandas holds
 * the queue last shot first, so wPandas.get(lives - 1) is the next to be set up.
 */
public class WaitingPanda extends GameObject {
	public static final int SPACING = 40;
	// the level's pandas in shooting order, as read from the level file
	private static ArrayList<String> types = new ArrayList<String>();

	public String type;

	public WaitingPanda(String type) {
		this.type = type;
		panda = true;
	}

	public static void clearPandasList() {
		types.clear();
		// Also resets pandaSetup, so no panda from the previous level is left being set up.
		pandaSetup.settingUp = false;
		pandaSetup.type = null;
	}

	public static void addPanda(String type) {
		types.add(type);
	}

	public static void initWaitingPandas() {
		Box2d.level.wPandas.clear();
		int size = 2 * Panda.RADIUS;
		for (int k = 0; k < types.size(); k++) {
			WaitingPanda w = new WaitingPanda(types.get(k));
			w.loadImage(Panda.imageOf(w.type));
			w.setSize(size, size);
			// The k-th panda in shooting order stands centred SPACING(k+1) px left of the
			// launcher, resting on the ground: the first at 40 px, the second at 80 px.
			w.position.set(Box2d.level.playerCoord.x - SPACING * (k + 1) - size / 2, Landscape.groundTop() - size);
			w.setDrawLayer(4.0f);
			// Inserting at index 0 reverses the order: with types A, B, C, wPandas becomes C, B,
			// A.
			Box2d.level.wPandas.add(0, w);
		}
		Box2d.level.lives = types.size();
	}
}
