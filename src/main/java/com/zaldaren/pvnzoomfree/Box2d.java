/*
 * Wraps one jbox2d World in static methods so game code deals in integer ids and floats instead of
 * Body objects. b2init must run before createBody. step advances the world. The getters read a
 * body through values(), which also refreshes a cached copy in last. After destroyGameObject the
 * id stays valid: its slot in bodies holds null, the pose getters return the cached numbers, and
 * the velocity and force calls give zero or do nothing. Game.collisionSystem is the contact
 * listener, so collisions are reported from inside step.
 */
package com.zaldaren.pvnzoomfree;

import android.graphics.Point;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

import java.util.ArrayList;

/**
 * Static facade over one physics world. Bodies are addressed by id: 0, 1, 2... in creation order,
 * the same index as in level.physicalGameObjects. 1 m = 100 px, y points down.
 */
public class Box2d {
	public static boolean isInited = false;
	public static Level level = new Level();

	private static World world;
	private static float gravity;
	private static int subSteps = 1;
	private static float timeScale = 1;
	/**
	 * The index is the id. A null entry marks a destroyed body, so ids never shift.
	 */
	private static ArrayList<Body> bodies = new ArrayList<Body>();
	// x, y, angle, centerX, centerY, mass of each body, kept after the body is destroyed
	private static ArrayList<float[]> last = new ArrayList<float[]>();

	/**
	 * Creates the world: gravity in m/s^2 (downwards), sub-steps per step call, time scale.
	 */
	public static void b2init(float gravityY, int steps, float scale) {
		gravity = gravityY;
		subSteps = steps;
		timeScale = scale;
		world = new World(new Vec2(0, gravity));
		world.setContactListener(Game.collisionSystem);
		// forces act through all sub-steps of a step
		world.setAutoClearForces(false);
		// Old bodies are forgotten, not destroyed one by one; they go with the replaced World
		// object, and ids restart at 0.
		bodies.clear();
		last.clear();
	}

	/**
	 * Drops every body and starts again at id 0.
	 */
	public static void b2restart(float gravityY, int steps, float scale) {
		b2init(gravityY, steps, scale);
	}

	/**
	 * Empties the level's objects only; the world and its bodies stay as they are.
	 */
	public static void clearAll() {
		level.clear();
	}

	public static void step(float seconds) {
		// Before b2init there is no world, and stepping does nothing.
		if (world == null)
			return;
		// Each sub-step gets an equal share of the scaled time. 0.05 s with timeScale 1 and 2
		// sub-steps gives two steps of 0.025 s, each with 8 velocity and 3 position iterations.
		for (int i = 0; i < subSteps; i++)
			world.step(seconds * timeScale / subSteps, 8, 3);
		// Forces applied before step act in every sub-step and are cleared only here, after the
		// last one.
		world.clearForces();
	}

	/**
	 * Makes a body from pixel points (a polygon whose origin is the points' top-left corner) or, with
	 * obj.isCircle, a circle of obj.radius px around point 0. Returns the new id.
	 */
	public static int createBody(PhysicalGameObject obj, ArrayList<Point> points, boolean bullet, boolean sensor) {
		BodyDef bd = new BodyDef();
		bd.type = obj.isStatic ? BodyType.STATIC : BodyType.DYNAMIC;
		bd.fixedRotation = obj.fixedRotation;
		bd.bullet = bullet;
		// base_angle is in degrees, while Box2D takes radians.
		bd.angle = (float) Math.toRadians(obj.base_angle);
		FixtureDef fd = new FixtureDef();
		if (obj.isCircle) {
			// Pixels become metres by dividing by 100: a circle centred at point 0 = (250, 300) px
			// sits at (2.5, 3.0) m.
			bd.position.set(points.get(0).x / 100f, points.get(0).y / 100f);
			CircleShape c = new CircleShape();
			c.m_radius = obj.radius / 100f;
			fd.shape = c;
		} else {
			// Points (150,200), (250,200) and (250,260) give position (1.5, 2.0) and vertices
			// (0,0), (1,0) and (1,0.6).
			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
			for (Point p : points) {
				minX = Math.min(minX, p.x);
				minY = Math.min(minY, p.y);
			}
			bd.position.set(minX / 100f, minY / 100f);
			Vec2[] v = new Vec2[points.size()];
			for (int i = 0; i < v.length; i++)
				v[i] = new Vec2((points.get(i).x - minX) / 100f, (points.get(i).y - minY) / 100f);
			PolygonShape ps = new PolygonShape();
			ps.set(v, v.length);
			fd.shape = ps;
		}
		fd.density = obj.density;
		fd.friction = obj.friction;
		fd.restitution = obj.restitution;
		fd.isSensor = sensor;
		Body b = world.createBody(bd);
		b.createFixture(fd);
		// Collisions reads this back to find the game object of each body.
		b.setUserData(obj);
		bodies.add(b);
		// A zeroed cache slot is added with every body, which keeps last and bodies the same
		// length and sharing ids.
		last.add(new float[6]);
		return bodies.size() - 1;
	}

	/**
	 * Refreshes the cache from a live body and returns it. For a destroyed body it returns the
	 * values saved at destruction. An id never created throws IndexOutOfBoundsException.
	 */
	private static float[] values(int id) {
		float[] v = last.get(id);
		Body b = bodies.get(id);
		if (b != null) {
			v[0] = b.getPosition().x;
			v[1] = b.getPosition().y;
			v[2] = b.getAngle();
			v[3] = b.getWorldCenter().x;
			v[4] = b.getWorldCenter().y;
			v[5] = b.getMass();
		}
		return v;
	}

	public static float getX(int id) {
		return values(id)[0];
	}

	public static float getY(int id) {
		return values(id)[1];
	}

	public static float getAngle(int id) {
		return values(id)[2];
	}

	public static float getCenterX(int id) {
		return values(id)[3];
	}

	public static float getCenterY(int id) {
		return values(id)[4];
	}

	public static float getMass(int id) {
		return values(id)[5];
	}

	public static float getVelX(int id) {
		Body b = bodies.get(id);
		// A destroyed body reports zero velocity, not its last one.
		return b == null ? 0 : b.getLinearVelocity().x;
	}

	public static float getVelY(int id) {
		Body b = bodies.get(id);
		return b == null ? 0 : b.getLinearVelocity().y;
	}

	public static void setVelocity(int id, float vx, float vy) {
		Body b = bodies.get(id);
		// Calls on a destroyed id are ignored.
		if (b != null)
			b.setLinearVelocity(new Vec2(vx, vy));
	}

	public static void applyForce(int id, float fx, float fy) {
		Body b = bodies.get(id);
		// The force acts at the centre of mass, so it adds no spin.
		if (b != null)
			b.applyForceToCenter(new Vec2(fx, fy));
	}

	/**
	 * Removes the body; getX/getY... of the id keep answering its last values.
	 */
	public static void destroyGameObject(int id) {
		Body b = bodies.get(id);
		if (b == null)
			return;
		// Snapshots pose and mass into last while the body still exists.
		values(id);
		world.destroyBody(b);
		bodies.set(id, null);
	}
}
