/*
 * Builds launched pandas and runs their once-per-shot tap ability. createPanda picks the subclass
 * from the type name. place puts the body into the Box2d world at one centre point and sets its
 * image, size, mass and starting velocity. ability holds all the guards, so subclasses only
 * override power.
 */
package com.zaldaren.pvnzoomfree.pandas;

import android.graphics.Point;

import com.zaldaren.pvnzoomfree.Box2d;
import com.zaldaren.pvnzoomfree.Collisions;
import com.zaldaren.pvnzoomfree.Level;
import com.zaldaren.pvnzoomfree.PhysicalGameObject;
import com.zaldaren.pvnzoomfree.TypeDinamicalObjects;

import java.util.ArrayList;

/**
 * A launched panda: a round PANDA body. Its ability works once per shot, on a tap while it flies and
 * before it has touched anything.
 */
public class Panda extends PhysicalGameObject {
	public static final int RADIUS = 16;
	private boolean abilityUsed = false;

	Panda() {
		typeDinamicalObjects = TypeDinamicalObjects.PANDA;
		isCircle = true;
		radius = RADIUS;
		density = 2f;
		friction = 0.6f;
		restitution = 0.3f;
		setDrawLayer(5.0f);
	}

	public static String imageOf(String type) {
		// Image name from the type, lower-cased: HEAVY gives panda_heavy1.
		return "panda_" + type.toLowerCase() + "1";
	}

	/**
	 * Puts a panda of the type centred on (x, y) into the world, moving at (vx, vy) m/s.
	 */
	public static Panda createPanda(String type, int x, int y, float vx, float vy) {
		Panda panda;
		// valueOf throws IllegalArgumentException for a name that is not in PandaTypes; COMMON
		// falls to the default case and becomes a plain Panda.
		switch (PandaTypes.valueOf(type)) {
		case SPEEDY:
			panda = new PandaSpeedy();
			break;
		case TRIPLE:
			panda = new PandaTriple();
			break;
		case HEAVY:
			panda = new PandaHeavy();
			break;
		default:
			panda = new Panda();
		}
		place(panda, imageOf(type), x, y, vx, vy);
		return panda;
	}

	static void place(PhysicalGameObject panda, String image, int x, int y, float vx, float vy) {
		ArrayList<Point> points = new ArrayList<Point>();
		// A circle is given by its centre point alone; the radius comes from the field the
		// constructor set.
		points.add(new Point(x, y));
		panda.loadImage(image);
		panda.setShape(points, true, false);
		// The sprite is the circle's diameter square, so RADIUS 16 draws at 32 x 32.
		panda.setSize((int) (2 * panda.radius), (int) (2 * panda.radius));
		Box2d.level.physicalGameObjects.add(panda.box2dId, panda);
		// The mass is read back from the world after the body is set up, not computed here, so
		// this call must follow setShape.
		panda.mass = Box2d.getMass(panda.box2dId);
		Box2d.setVelocity(panda.box2dId, vx, vy);
	}

	@Override
	public void ability() {
		// Ignored after one use, when the panda is not in flight, or once a panda has touched
		// something. abilityUsed is set before power runs, so a second tap can't fire it again.
		if (abilityUsed || !Level.onFly || Collisions.pandaTouched)
			return;
		abilityUsed = true;
		power();
	}

	/**
	 * The type's power; the common panda has none.
	 */
	void power() {
	}
}
