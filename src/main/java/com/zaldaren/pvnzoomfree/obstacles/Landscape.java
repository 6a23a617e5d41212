/*
 * Builds the level's ground as one static physics box with the ground image, friction 0.9 and draw
 * layer 2, and registers it under its Box2d id. groundTop() gives the y of its top surface, which
 * other objects such as the wind flag stand on.
 */
package com.zaldaren.pvnzoomfree.obstacles;

import android.graphics.Point;

import com.zaldaren.pvnzoomfree.Box2d;
import com.zaldaren.pvnzoomfree.Game;
import com.zaldaren.pvnzoomfree.PhysicalGameObject;
import com.zaldaren.pvnzoomfree.TypeDinamicalObjects;

import java.util.ArrayList;

/**
 * The ground: a static box whose top is HEIGHT px above the bottom of the screen (the camera keeps
 * y = Game.mHeight at the bottom edge).
 */
public class Landscape extends PhysicalGameObject {
	public static final int HEIGHT = 40;
	/**
	 * The box runs from x -1000 to 7000, 8000 px wide, and reaches DEPTH px below its top.
	 */
	static final int LEFT = -1000, RIGHT = 7000, DEPTH = 400;

	public static int groundTop() {
		return Game.mHeight - HEIGHT;
	}

	public static void createGroundBox() {
		Landscape ground = new Landscape();
		ground.typeDinamicalObjects = TypeDinamicalObjects.LANDSCAPE;
		ground.isStatic = true;
		ground.friction = 0.9f;
		int top = groundTop();
		// Corners go top-left, top-right, bottom-right, bottom-left in screen pixels.
		ArrayList<Point> points = new ArrayList<Point>();
		points.add(new Point(LEFT, top));
		points.add(new Point(RIGHT, top));
		points.add(new Point(RIGHT, top + DEPTH));
		points.add(new Point(LEFT, top + DEPTH));
		ground.loadImage("ground");
		ground.setShape(points, false, false);
		ground.setSize(RIGHT - LEFT, DEPTH);
		ground.setDrawLayer(2.0f);
		Box2d.level.physicalGameObjects.add(ground.box2dId, ground);
	}
}
