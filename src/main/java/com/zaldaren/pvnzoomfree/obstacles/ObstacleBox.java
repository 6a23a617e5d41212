/*
 * Breakable box that loses one durability per hard hit: a hit from another obstacle, or from any
 * panda except PandaMini, at a collision speed above 8. Durability starts at the sprite's frame
 * count, and the frame shown is nFrames minus durability, so each hit advances the sprite by one
 * frame. At zero the box plays a sound, spawns the crush effect, removes itself, and adds to the
 * current level's obstacle count and score.
 */
package com.zaldaren.pvnzoomfree.obstacles;

import android.graphics.Point;

import com.zaldaren.pvnzoomfree.Box2d;
import com.zaldaren.pvnzoomfree.GameParameters;
import com.zaldaren.pvnzoomfree.Level;
import com.zaldaren.pvnzoomfree.PhysicalGameObject;
import com.zaldaren.pvnzoomfree.SoundSystem;
import com.zaldaren.pvnzoomfree.TypeDinamicalObjects;
import com.zaldaren.pvnzoomfree.pandas.PandaMini;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ObstacleBox extends Obstacle{

	public ObstacleBox(){
		isPlayerPenetratable = true;
		score = 100;
		// Both factories overwrite these starting values, setting durability and damage to
		// nFrames.
		durability = 1;
	}
	
	public void OnCollision(PhysicalGameObject obj, float speed) {
		if(obj.typeDinamicalObjects.equals(TypeDinamicalObjects.NINJAS))
			;
		if(obj.typeDinamicalObjects.equals(TypeDinamicalObjects.OBSTACLE) &&
				speed>8){
			durability--;
		}
		if(obj.typeDinamicalObjects.equals(TypeDinamicalObjects.PANDA) &&
				!(obj instanceof PandaMini)&&speed>8){
			durability--;
		}
	}
	
	public void update(long deltaTime){
		// The base update runs first, paying points for any durability lost since the last tick,
		// before destruction is checked.
		super.update(deltaTime);
		if(durability<=0){
			onDestroy=true;
		}
		if(onDestroy) {
			SoundSystem.SOUND_ON_BRICK_DESTROY.play();
			crushObstacle();
			destroyObstacle();
			// Both tallies go to the level record chosen by GameParameters.indexCurrentLevel.
			GameParameters.currentScenario.levels.get(GameParameters.indexCurrentLevel).obstacles++;
			GameParameters.currentScenario.levels.get(GameParameters.indexCurrentLevel).score+=score;
		} else {
			if(Level.onPlay){
				// Example: with nFrames 3, full durability of 3 shows frame 0, and one hit shows
				// frame 1.
				defaultFrame=nFrames-durability;
			}
			if(Level.onLost)	{
				}
		}
		fillTextureFromFrame(defaultFrame);
	}
	
	public void draw(GL10 gl){
		super.draw(gl);
	}

	
	public static void createObstacle(int x1, int y1, int x2, int y2, int x3, int y3,int x4, int y4) {
    	ObstacleBox obstacle = new ObstacleBox();
    	ArrayList<Point> obstacles = new ArrayList<Point>();
    	obstacle.restitution=0.1f;
    	obstacle.friction=0.9f;
    	obstacle.isCrushable=true;
    	obstacle.density =1f;
    	obstacle.typeDinamicalObjects = TypeDinamicalObjects.OBSTACLE;
    	obstacles.add(new Point(x1, y1));
    	obstacles.add(new Point(x2, y2));
    	obstacles.add(new Point(x3, y3));
    	obstacles.add(new Point(x4, y4));
    	obstacle.loadImage("box1");
    	obstacle.setShape(obstacles, false, false);
    	// Width and height come from the spread between the second and fourth corners.
    	obstacle.setSize(Math.abs(x2-x4), Math.abs(y2-y4));
    	Box2d.level.physicalGameObjects.add(obstacle.box2dId, obstacle);
    	obstacle.mass = Box2d.getMass(obstacle.box2dId);
    	// damage equals durability from the start, so the first update awards nothing.
    	obstacle.damage = obstacle.durability = obstacle.nFrames;
	}
	/**
	 * Image-driven variant: it uses the given image and base angle, takes its size from the
	 * object's own width and height, and has lower restitution and higher density than the default
	 * box.
	 */
	public static void createObstacle(int x1, int y1, int x2, int y2, int x3, int y3,int x4, int y4, String imageName, float angle) {
    	ObstacleBox obstacle = new ObstacleBox();
    	ArrayList<Point> obstacles = new ArrayList<Point>();
    	obstacle.restitution=0.01f;
    	obstacle.friction =0.9f;
    	obstacle.isCrushable=true;
    	obstacle.density =1.5f;
    	obstacle.base_angle=angle;
    	obstacle.imageName=imageName;
    	obstacles.add(new Point(x1, y1));
    	obstacles.add(new Point(x2, y2));
    	obstacles.add(new Point(x3, y3));
    	obstacles.add(new Point(x4, y4));
    	obstacle.loadImage(imageName);
    	obstacle.setShape(obstacles, false, false);
    	obstacle.setSize(obstacle.width, obstacle.height);
    	obstacle.setAngularPoint(0, obstacle.getBaseHeight(), obstacle.getBaseWidth(), obstacle.getBaseHeight());
    	Box2d.level.physicalGameObjects.add(obstacle.box2dId, obstacle);
    	obstacle.mass = Box2d.getMass(obstacle.box2dId);
    	obstacle.damage = obstacle.durability = obstacle.nFrames;
	}
}
