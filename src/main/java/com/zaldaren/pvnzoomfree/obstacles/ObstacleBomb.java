/*
 * Small circular bomb that detonates on contact. Touching a ninja or any non-bomb obstacle marks
 * both for destruction, and touching the landscape marks only the bomb. On the next update it
 * plays a sound, spawns the bomb effect, and removes its body and its list entries before the base
 * update runs.
 */
package com.zaldaren.pvnzoomfree.obstacles;

import android.graphics.Point;

import com.zaldaren.pvnzoomfree.Box2d;
import com.zaldaren.pvnzoomfree.Level;
import com.zaldaren.pvnzoomfree.PhysicalGameObject;
import com.zaldaren.pvnzoomfree.SoundSystem;
import com.zaldaren.pvnzoomfree.SpecialEffect;
import com.zaldaren.pvnzoomfree.TypeDinamicalObjects;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ObstacleBomb extends Obstacle {

	public ObstacleBomb(){
		isPlayerPenetratable = true;
		fixedRotation = true;
		score = 0;
		// With zero score and zero durability, the base update never awards points for a bomb.
		durability = 0;
	}
	
	public void OnCollision(PhysicalGameObject obj, float speed) {
		if(obj.typeDinamicalObjects.equals(TypeDinamicalObjects.NINJAS))
			ability(obj);
		if(obj.typeDinamicalObjects.equals(TypeDinamicalObjects.OBSTACLE) &&
			!(obj instanceof ObstacleBomb) ){
				ability(obj);
		}
		if(obj.typeDinamicalObjects.equals(TypeDinamicalObjects.PANDA)){
	    }
		if(obj.typeDinamicalObjects.equals(TypeDinamicalObjects.LANDSCAPE)){
			this.onDestroy = true;
	    }
	}
	
	public void update(long deltaTime){
		if(onDestroy) {
			SoundSystem.SOUND_ON_BRICK_DESTROY.play();
			SpecialEffect.createSpecialBomb(this);
			Box2d.destroyGameObject(box2dId);
	         Box2d.level.physicalGameObjects.set(Box2d.level.physicalGameObjects.indexOf(this),null);
	         Level.removeDrawableObject(this);
		}
		if(Level.onPlay){
		}
		super.update(deltaTime);
	}
	
	public void draw(GL10 gl){
		super.draw(gl);
	}

	public void ability(PhysicalGameObject obj){
		obj.onDestroy = true;
		onDestroy = true;
	}
	
	public static int createObstacle(PhysicalGameObject box, int x, int y) {
		ObstacleBomb obstacle = new ObstacleBomb();
    	ArrayList<Point> obstacles = new ArrayList<Point>();
    	obstacle.typeDinamicalObjects = TypeDinamicalObjects.OBSTACLE; 
    	obstacle.isCircle = true;
    	// The spawn point is the centre of box scaled by 100, plus the x and y offsets.
    	obstacles.add(new Point((int)(Box2d.getCenterX(box.box2dId)*100.0F+x),(int)(Box2d.getCenterY(box.box2dId)*100.0F)+y));
    	obstacle.radius=5;
    	obstacle.loadImage("bomb");
    	obstacle.setShape(obstacles, false, false);	
    	// Stored at the list index equal to its body id.
    	Box2d.level.physicalGameObjects.add(obstacle.box2dId, obstacle);
    	obstacle.mass = Box2d.getMass(obstacle.box2dId);
    	return obstacle.box2dId;
	}
}
