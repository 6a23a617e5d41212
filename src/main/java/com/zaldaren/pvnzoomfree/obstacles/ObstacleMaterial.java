/*
 * Shared logic of the breakable obstacles. The subclass constructor fixes score, strength,
 * threshold and the physics constants; build or circle makes the Box2d body and sets durability to
 * image frames times strength; OnCollision wears durability down; update shows the damage frame
 * or, once durability reaches 0, plays the break sound, removes the obstacle and credits the
 * current level's stats.
 */
package com.zaldaren.pvnzoomfree.obstacles;

import android.graphics.Point;

import com.zaldaren.pvnzoomfree.Box2d;
import com.zaldaren.pvnzoomfree.GameParameters;
import com.zaldaren.pvnzoomfree.Level;
import com.zaldaren.pvnzoomfree.PhysicalGameObject;
import com.zaldaren.pvnzoomfree.SoundSystem;
import com.zaldaren.pvnzoomfree.TypeDinamicalObjects;

import java.util.ArrayList;

/**
 * An obstacle of one material, as ObstacleBox: a hit faster than the material's threshold (m/s) costs
 * one durability unit per threshold of speed; each frame of the image stands for `strength` units, so
 * durability = frames x strength; every unit lost pays `score` points; at 0 it breaks.
 */
public class ObstacleMaterial extends Obstacle {
	int strength;
	float threshold;

	ObstacleMaterial(int score, int strength, float threshold, float density, float friction, float restitution) {
		this.score = score;
		this.strength = strength;
		this.threshold = threshold;
		this.density = density;
		this.friction = friction;
		this.restitution = restitution;
		isPlayerPenetratable = true;
	}

	public void OnCollision(PhysicalGameObject obj, float speed) {
		// Ninja hits never wear it down; otherwise each whole threshold of speed costs a unit:
		// with threshold 8, speed 20 costs 2 and speed 8 costs nothing.
		if (speed > threshold && obj.typeDinamicalObjects != TypeDinamicalObjects.NINJAS)
			durability -= (int) (speed / threshold);
	}

	public void update(long deltaTime) {
		super.update(deltaTime);
		if (durability <= 0)
			onDestroy = true;
		// On destruction the level's obstacle count rises by one and score is added to the level's
		// score.
		if (onDestroy) {
			SoundSystem.SOUND_ON_BRICK_DESTROY.play();
			crushObstacle();
			destroyObstacle();
			GameParameters.currentScenario.levels.get(GameParameters.indexCurrentLevel).obstacles++;
			GameParameters.currentScenario.levels.get(GameParameters.indexCurrentLevel).score += score;
		} else if (Level.onPlay) {
			// Only during play, picks the frame for the units left: with 3 frames and strength 2,
			// durability 6 shows frame 0, 4 shows frame 1 and 1 shows frame 2.
			defaultFrame = Math.min(nFrames - 1, nFrames - (durability + strength - 1) / strength);
		}
		fillTextureFromFrame(defaultFrame);
	}

	/**
	 * Makes the body from pixel points (x1, y1, x2, y2...) with the image's frames and lists it.
	 */
	static int build(ObstacleMaterial obstacle, String imageName, float angle, int... xy) {
		ArrayList<Point> points = new ArrayList<Point>();
		// Consecutive values become points; an odd last value is ignored, and a single pair is a
		// circle's centre.
		for (int i = 0; i + 1 < xy.length; i += 2)
			points.add(new Point(xy[i], xy[i + 1]));
		obstacle.base_angle = angle;
		obstacle.loadImage(imageName);
		obstacle.setShape(points, false, false);
		obstacle.setSize(obstacle.getBaseWidth(), obstacle.getBaseHeight());
		Box2d.level.physicalGameObjects.add(obstacle.box2dId, obstacle);
		// Mass is read from Box2d only after setShape has made the body.
		obstacle.mass = Box2d.getMass(obstacle.box2dId);
		// Set after loadImage so nFrames is known; damage starts equal to durability.
		obstacle.damage = obstacle.durability = obstacle.nFrames * obstacle.strength;
		return obstacle.box2dId;
	}

	/**
	 * A round obstacle of radius R px centred on (x, y).
	 */
	static int circle(ObstacleMaterial obstacle, int x, int y, int R, String imageName) {
		obstacle.isCircle = true;
		obstacle.radius = R;
		return build(obstacle, imageName, 0, x, y);
	}
}
