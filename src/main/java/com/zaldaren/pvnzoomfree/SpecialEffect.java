/*
 * Both effects go through burst. It scatters count particles from an object's centre in random
 * directions, with an upward kick, gravity and spin. The particles then live on in
 * Game.particleSystem, apart from the object.
 */
package com.zaldaren.pvnzoomfree;

import com.zaldaren.pvnzoomfree.obstacles.Obstacle;
import com.zaldaren.pvnzoomfree.obstacles.ObstacleBomb;

import java.util.Random;

/**
 * Effects of destroyed objects, made of ParticleSystem particles.
 */
public class SpecialEffect {
	private static final Random random = new Random();

	/**
	 * Pieces of the obstacle's crush art (frames NAME or NAME1, NAME2... for its particleName)
	 * flying apart from its centre; nothing when there is no such art.
	 */
	public static void createDestroyObstacle(Obstacle obstacle) {
		String name = ((PhysicalGameObject) obstacle).particleName;
		if (name == null)
			return;
		// Frame keys are upper case, so the name is upper-cased with a fixed locale, then tried as
		// NAME and as NAME1.
		name = name.toUpperCase(java.util.Locale.US);
		if (!TextureLibrary.frames.containsKey(name))
			name = name + "1";
		if (!TextureLibrary.frames.containsKey(name))
			return;
		// Particle i shows frame i, so the crush art's frames are used in turn and wrap when there
		// are fewer than 6.
		burst(name, obstacle, 6, 900);
	}

	/** An explosion shows in the bomb's place. */
	public static void createSpecialBomb(ObstacleBomb bomb) {
		burst("explosion1", bomb, 8, 600);
	}

	private static void burst(String image, DrawableObjects at, int count, long life) {
		int cx = at.position.x + at.width / 2, cy = at.position.y + at.height / 2;
		for (int i = 0; i < count; i++) {
			double a = random.nextDouble() * 2 * Math.PI;
			// Speeds run from 100 to 300 px/s. 150 px/s is taken off vy so pieces go up first (y
			// is down), and spin runs from -360 to 360 degrees/s.
			float speed = 100 + random.nextFloat() * 200;
			ParticleSystem.Particle p = Game.particleSystem.add(image, i, cx, cy, (float) Math.cos(a) * speed,
					(float) Math.sin(a) * speed - 150, 600, random.nextFloat() * 720 - 360, life);
			// add put the top-left corner at the centre; this shifts it back by half the size, so
			// the particle is centred there.
			p.x -= p.width / 2;
			p.y -= p.height / 2;
		}
	}
}
