/*
 * Links a Box2d body to its drawn image. setShape creates the body and records the shape's
 * bounding size. update copies the body's position and angle into the drawable fields every frame,
 * and draw shifts the image by an offset that follows the rotation. removeFromWorld is the one way
 * out: it destroys the body, nulls its list slot and leaves the draw list. Subclasses add
 * behaviour through OnCollision, ability and update.
 */
package com.zaldaren.pvnzoomfree;

import android.graphics.Point;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A game object with a body in the physics world. Its body id is also its index in
 * Box2d.level.physicalGameObjects. Sizes and positions are pixels.
 */
public class PhysicalGameObject extends GameObject {
	/**
	 * Defaults to OBSTACLE; subclasses set their own in the constructor, as Ninja sets NINJAS.
	 */
	public TypeDinamicalObjects typeDinamicalObjects = TypeDinamicalObjects.OBSTACLE;
	public boolean isStatic = false;
	public String particleName;
	/**
	 * Set to ask for destruction; Ninja acts on it in its next update.
	 */
	public boolean onDestroy = false;
	/**
	 * -1 until setShape has created the body.
	 */
	public int box2dId = -1;
	/**
	 * Circle radius in px; it is also subtracted from the body position, so it stays 0 for
	 * polygons.
	 */
	public float radius = 0;
	public boolean isPlayerPenetratable = false;
	public boolean fixedRotation = false;
	public boolean isCircle = false;
	public float restitution = 0.1f, friction = 0.5f, density = 1f, mass;
	public float base_angle = 0;

	private int baseWidth, baseHeight;
	// where the image is drawn relative to the body's top-left corner (see setAngularPoint)
	private int offsetX, offsetY;

	/**
	 * Creates the body from pixel points: a polygon, or with isCircle a circle of radius px around
	 * point 0. bullet: continuous collision for fast bodies; sensor: reports contacts only.
	 */
	public void setShape(ArrayList<Point> points, boolean bullet, boolean sensor) {
		if (isCircle) {
			// A circle's bounding box is its diameter; only point 0 matters to it.
			baseWidth = baseHeight = (int) (2 * radius);
		} else {
			// Polygon bounds, e.g. the points (0,0), (40,0) and (40,20) give 40 x 20.
			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
			for (Point p : points) {
				minX = Math.min(minX, p.x);
				minY = Math.min(minY, p.y);
				maxX = Math.max(maxX, p.x);
				maxY = Math.max(maxY, p.y);
			}
			baseWidth = maxX - minX;
			baseHeight = maxY - minY;
		}
		box2dId = Box2d.createBody(this, points, bullet, sensor);
		// Body coordinates times 100 give pixels. Subtracting radius puts position at a circle's
		// top-left corner, and at the body's origin for a polygon (radius 0).
		position.set((int) (Box2d.getX(box2dId) * 100.0F - radius), (int) (Box2d.getY(box2dId) * 100.0F - radius));
	}

	public int getBaseWidth() {
		return baseWidth;
	}

	public int getBaseHeight() {
		return baseHeight;
	}

	/**
	 * The image stands with its bottom edge centred on the line (x1,y1)-(x2,y2), given relative to
	 * the shape's top-left corner.
	 */
	public void setAngularPoint(int x1, int y1, int x2, int y2) {
		// Reads width and height, so call it after the image size is set. With a 40 x 30 image and
		// the line from (0,50) to (20,50), offsetX is -10 and offsetY is 20.
		offsetX = (x1 + x2 - width) / 2;
		offsetY = Math.max(y1, y2) - height;
	}

	/**
	 * The power of a flying object, used on a tap.
	 */
	public void ability() {
	}

	/**
	 * Receives the other body and the impact speed in m/s; does nothing by default.
	 */
	public void OnCollision(PhysicalGameObject obj, float speed) {
	}

	/**
	 * Puts the removed object's body out of the world and the object out of the level's lists.
	 */
	public void removeFromWorld() {
		Box2d.destroyGameObject(box2dId);
		// The slot is nulled instead of removed, so other bodies' ids still match their indices;
		// indexOf gives -1 once it is already gone.
		int i = Box2d.level.physicalGameObjects.indexOf(this);
		if (i >= 0)
			Box2d.level.physicalGameObjects.set(i, null);
		Level.removeDrawableObject(this);
	}

	@Override
	public void update(long elapsedTime) {
		position.set((int) (Box2d.getX(box2dId) * 100.0F - radius), (int) (Box2d.getY(box2dId) * 100.0F - radius));
		// Box2d gives radians; the drawable angle is in degrees.
		angle = (float) Math.toDegrees(Box2d.getAngle(box2dId));
	}

	/**
	 * The quad turns about its centre: a circle's image is centred on the body; a polygon's image
	 * turns with the body about the body's origin, the shape's top-left corner.
	 */
	@Override
	public void draw(GL10 gl) {
		int dx, dy;
		if (isCircle) {
			// Centres an image of any size on the circle: with radius 20 and a 50 px image, dx is
			// -5.
			dx = (int) (radius - width / 2f);
			dy = (int) (radius - height / 2f);
		} else {
			double a = Math.toRadians(angle);
			// Rotates the image centre, taken relative to the body origin, by the body's angle,
			// then steps back half the size to the quad's corner; at angle 0 this is just
			// (offsetX, offsetY).
			float cx = offsetX + width / 2f, cy = offsetY + height / 2f;
			dx = (int) Math.round(cx * Math.cos(a) - cy * Math.sin(a) - width / 2f);
			dy = (int) Math.round(cx * Math.sin(a) + cy * Math.cos(a) - height / 2f);
		}
		// The shift is undone after drawing, so position keeps the value derived from the body.
		position.offset(dx, dy);
		super.draw(gl);
		position.offset(-dx, -dy);
	}
}
