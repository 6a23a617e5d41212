/*
 * One instance, Game.particleSystem, owns its particles. Each frame, update moves them and counts
 * down their life, then drops the finished ones from both its own list and Level's draw list; init
 * clears them all. The particles integrate their own motion with no physics body.
 */
package com.zaldaren.pvnzoomfree;

import java.util.ArrayList;

/**
 * Short-lived sprites in the level (crush pieces, explosions, floating points): they move, turn,
 * fall and leave the draw list when their time is up.
 */
public class ParticleSystem {
	public static final float PARTICLE_LAYER = 10;
	private final ArrayList<Particle> particles = new ArrayList<Particle>();

	public static class Particle extends DrawableObjects {
		/** pixels per second, y down; gravity in pixels per second squared; spin in degrees per second */
		float vx, vy, gravity, spin;
		/**
		 * Milliseconds left; the particle is removed once this reaches 0 or below.
		 */
		long life;
		/**
		 * The exact position as floats; position is its truncation, so slow particles still move
		 * across frames.
		 */
		float x, y;

		@Override
		public void update(long dt) {
			float s = dt / 1000f;
			// Velocity first, then position: with a gravity of 600 and dt of 16 ms, vy grows by
			// 9.6 px/s per frame.
			vy += gravity * s;
			x += vx * s;
			y += vy * s;
			angle += spin * s;
			life -= dt;
			position.set((int) x, (int) y);
		}
	}

	public void init() {
		for (Particle p : particles)
			Level.removeDrawableObject(p);
		particles.clear();
	}

	/**
	 * Adds one particle showing frame `frame` of `image`, its top-left corner at (x, y) pixels.
	 */
	public Particle add(String image, int frame, int x, int y, float vx, float vy, float gravity,
			float spin, long life) {
		Particle p = new Particle();
		p.loadImage(image);
		// The frame wraps modulo the image's frame count, so 7 on a 3-frame image shows frame 1.
		p.fillTextureFromFrame(frame % p.nFrames);
		p.x = x;
		p.y = y;
		p.position.set(x, y);
		p.vx = vx;
		p.vy = vy;
		p.gravity = gravity;
		p.spin = spin;
		p.life = life;
		p.setDrawLayer(PARTICLE_LAYER);
		particles.add(p);
		return p;
	}

	public void update(long dt) {
		// Goes backwards so that remove(i) does not skip the next particle.
		for (int i = particles.size() - 1; i >= 0; i--) {
			Particle p = particles.get(i);
			p.update(dt);
			if (p.life <= 0) {
				Level.removeDrawableObject(p);
				particles.remove(i);
			}
		}
	}
}
