/*
 * Registered with the physics world in Box2d.b2init, so these callbacks run inside Box2d.step.
 * beginContact reports each new hit with its approach speed and notes when the panda touched
 * anything. preSolve lets the panda pass through broken penetratable objects. pandaTouched is
 * static and is cleared by both init and reset.
 */
package com.zaldaren.pvnzoomfree;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.WorldManifold;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.contacts.Contact;

/**
 * Contact listener of the physics world. When two bodies start touching, both objects get
 * OnCollision(other, impact speed), the speed (m/s) at which they approached along the contact normal.
 */
public class Collisions implements ContactListener {
	/**
	 * True once the flying panda has touched something in the current shot.
	 */
	public static boolean pandaTouched = false;

	private final WorldManifold wm = new WorldManifold();

	public void init() {
		pandaTouched = false;
	}

	/**
	 * A new shot is being aimed.
	 */
	public void reset() {
		pandaTouched = false;
	}

	public void beginContact(Contact contact) {
		Body a = contact.getFixtureA().getBody();
		Body b = contact.getFixtureB().getBody();
		PhysicalGameObject objA = (PhysicalGameObject) a.getUserData();
		PhysicalGameObject objB = (PhysicalGameObject) b.getUserData();
		if (objA == null || objB == null)
			return;
		float speed;
		// wm is reused for every contact; its points and normal hold only until the next
		// getWorldManifold.
		contact.getWorldManifold(wm);
		if (contact.getManifold().pointCount > 0) {
			Vec2 p = wm.points[0];
			Vec2 rel = a.getLinearVelocityFromWorldPoint(p).sub(b.getLinearVelocityFromWorldPoint(p));
			// Only the part along the normal counts. With A at (3, 0) m/s, B at rest and normal
			// (1, 0) the speed is 3; with normal (0, 1) it is 0.
			speed = Math.abs(Vec2.dot(rel, wm.normal));
		} else {
			// Without a contact point, the speed falls back to the difference of the bodies'
			// velocities.
			speed = a.getLinearVelocity().sub(b.getLinearVelocity()).length();
		}
		if (objA.typeDinamicalObjects == TypeDinamicalObjects.PANDA
				|| objB.typeDinamicalObjects == TypeDinamicalObjects.PANDA)
			pandaTouched = true;
		// Both sides get the same speed. This runs while the world is locked, so OnCollision must
		// not create or destroy bodies directly.
		objA.OnCollision(objB, speed);
		objB.OnCollision(objA, speed);
	}

	public void endContact(Contact contact) {
	}

	/**
	 * The player flies through a penetratable object that is already broken.
	 */
	public void preSolve(Contact contact, Manifold oldManifold) {
		PhysicalGameObject objA = (PhysicalGameObject) contact.getFixtureA().getBody().getUserData();
		PhysicalGameObject objB = (PhysicalGameObject) contact.getFixtureB().getBody().getUserData();
		if (objA == null || objB == null)
			return;
		if ((objA.typeDinamicalObjects == TypeDinamicalObjects.PANDA && objB.isPlayerPenetratable && objB.onDestroy)
				|| (objB.typeDinamicalObjects == TypeDinamicalObjects.PANDA && objA.isPlayerPenetratable && objA.onDestroy))
			contact.setEnabled(false);
	}

	public void postSolve(Contact contact, ContactImpulse impulse) {
	}
}
