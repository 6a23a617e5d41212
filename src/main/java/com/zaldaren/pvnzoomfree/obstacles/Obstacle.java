/*
 * Base class for destructible physics obstacles, and the entry point that builds them. The static
 * createObstacle overloads store an image name in the shared static particleName, then pick a
 * per-type factory by matching the type string to an ObstacleTypes constant. Each new instance's
 * constructor reads that static and the static isStatic, so both must be set before construction.
 * Each tick, update turns lost durability into points and copies the Box2d body's position and
 * angle into the drawable. destroyObstacle takes the body out of the physics world, the object
 * list and the draw list.
 */
package com.zaldaren.pvnzoomfree.obstacles;

import com.zaldaren.pvnzoomfree.Box2d;
import com.zaldaren.pvnzoomfree.Level;
import com.zaldaren.pvnzoomfree.PhysicalGameObject;
import com.zaldaren.pvnzoomfree.Point_system;
import com.zaldaren.pvnzoomfree.SpecialEffect;
import com.zaldaren.pvnzoomfree.TypeDinamicalObjects;

import javax.microedition.khronos.opengles.GL10;

public class Obstacle extends PhysicalGameObject {
	/**
	 * score is the number of points per unit of durability lost; damage holds the durability
	 * already paid for, so update pays only for the difference.
	 */
	int score , damage, durability;
	public ObstacleTypes type;
	
	/**
	 * Shared by all instances; each constructor copies its current value into the inherited field
	 * it hides.
	 */
	public static boolean isStatic;
	/**
	 * Set by the createObstacle overloads just before a subclass is built; the constructor splits
	 * it, so it must be non-null at that moment.
	 */
	public static String particleName;   
    public boolean isCrushable = true;
    
	public Obstacle(){
		typeDinamicalObjects = TypeDinamicalObjects.OBSTACLE;
        setDrawLayer(3.0F);
        // super is required because the static isStatic declared here hides the parent's field of
        // the same name.
        super.isStatic=isStatic;
        createCrushParticles(particleName);
        		
	}
	// Derives the crush particle name from the static image name
	private void createCrushParticles(String imageName) {
		// The name is split on underscores and the part count picks the rule; any other count
		// leaves the inherited particleName unchanged. Examples: BRICK_RECT1 gives BRICK_CRUSH,
		// WOOD_A_B2 gives WOOD_CRUSH_B, and A_B_C_D3 gives A_CRUSH_D.
		String[] nameArray=particleName.split("_");
		switch (nameArray.length) {
		case 2:
			super.particleName=nameArray[0]+"_CRUSH";
			break;
		case 3:
			if(nameArray[2].contains("left1")||nameArray[2].contains("right1")){
				// A third part holding left1 or right1 has only that token removed, and the rest
				// is appended with no underscore, so A_B_left1 gives A_CRUSH.
				super.particleName=nameArray[0]+"_CRUSH"+nameArray[2].replaceAll("(?:left1)|(?:right1)", ""); 
			}else{
				// Otherwise every digit in the third part is removed before it is appended after
				// an underscore.
				super.particleName=nameArray[0]+"_CRUSH"+"_"+nameArray[2].replaceAll("[\\d]", "");
			}			
			break;
		case 4:
			super.particleName=nameArray[0]+"_CRUSH"+"_"+nameArray[3].replaceAll("\\d", "");
			break;
		}
		
	}
	public void OnCollision(PhysicalGameObject obj, float speed) {
		
	}

	public void draw(GL10 gl){
		super.draw(gl);
	}

	public void update(long deltaTime){
		// Zeroing durability on destruction makes the block below award points for all the
		// durability that was left.
		if (onDestroy)
            durability = 0;
		if (durability != damage) {
			// Clamping at zero caps the payout at the durability that remained.
			if(durability<0) durability=0;
            // Example: score 100, damage 3 and durability 1 give 200 points, and damage becomes 1
            // so the same loss is never paid twice.
            int point = (damage - durability) * score;
            Point_system.createPoints(this, point);
			Level.score += point;
            damage = durability;
        }
		// The Box2d coordinates are scaled by 100 and offset by radius to give the integer draw
		// position.
		position.set((int)(Box2d.getX(box2dId)*100.0F-radius), (int)(Box2d.getY(box2dId)*100.0F-radius));
		// Radians are converted to degrees and truncated to an int.
		angle = (int)(Box2d.getAngle(box2dId)*180/(float)Math.PI);
	}
	
	/**
	 * Returns the integer mean of the arguments, truncated; called with none, it divides by zero
	 * and throws ArithmeticException.
	 */
	public static int getCenterMass(int ...e){
		int sum = 0;
		for(int i:e)
			sum += i;
		return sum / e.length;
	}

	/**
	 * Four-corner variant with the default image: particleName becomes type_RECT1, so the crush
	 * particle resolves to type_CRUSH. ObstacleTypes.valueOf throws IllegalArgumentException for a
	 * name with no constant, and a type with no branch here, such as DYNAMITE, creates nothing.
	 */
	public static void createObstacle(String type, int x1, int y1, int x2,int y2, int x3, int y3, int x4, int y4) {
		// offset is 0, so every y coordinate passes through unchanged.
		int offset = 0;
		particleName = type+"_RECT1";
		if(ObstacleTypes.BRICK == ObstacleTypes.valueOf(type)) {
			ObstacleBrick.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset);
		}
		if(ObstacleTypes.GLASS == ObstacleTypes.valueOf(type)) {
			ObstacleGlass.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset);
		}
		if(ObstacleTypes.STONE == ObstacleTypes.valueOf(type)) {
			ObstacleStone.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset);
		}
		if(ObstacleTypes.WOOD == ObstacleTypes.valueOf(type)) {
			ObstacleWood.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset);
		}
		if(ObstacleTypes.METAL == ObstacleTypes.valueOf(type)) {
			ObstacleMetal.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset);
		}
		if(ObstacleTypes.RUBBER == ObstacleTypes.valueOf(type)) {
			ObstacleRubber.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset);
		}
		if(ObstacleTypes.CLAY == ObstacleTypes.valueOf(type)) {
			ObstacleClay.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset);
		}
		if(ObstacleTypes.BOX == ObstacleTypes.valueOf(type)) {
			ObstacleBox.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset);
		}
	}
	/**
	 * Only the METAL branch returns the factory's result; every other type returns 0 after
	 * building its obstacle.
	 */
	public static int createObstacle(String type, int x1, int y1, int x2,int y2, int x3, int y3, int x4, int y4, String imageName, float angle) {
		int offset = 0;
		particleName = imageName;
		if(ObstacleTypes.BRICK == ObstacleTypes.valueOf(type)) {
			ObstacleBrick.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset,imageName, angle);
		}
		if(ObstacleTypes.GLASS == ObstacleTypes.valueOf(type)) {
			ObstacleGlass.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset,imageName, angle);
		}
		if(ObstacleTypes.STONE == ObstacleTypes.valueOf(type)) {
			ObstacleStone.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset,imageName, angle);
		}
		if(ObstacleTypes.WOOD == ObstacleTypes.valueOf(type)) {
			ObstacleWood.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset,imageName, angle);
		}
		if(ObstacleTypes.METAL == ObstacleTypes.valueOf(type)) {
			return ObstacleMetal.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset,imageName, angle);
		}
		if(ObstacleTypes.RUBBER == ObstacleTypes.valueOf(type)) {
			ObstacleRubber.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset,imageName, angle);
		}
		if(ObstacleTypes.CLAY == ObstacleTypes.valueOf(type)) {
			ObstacleClay.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset,imageName, angle);
		}
		if(ObstacleTypes.DYNAMITE == ObstacleTypes.valueOf(type)) {
			ObstacleDynamite.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset,imageName, angle);
		}
		if(ObstacleTypes.BOX == ObstacleTypes.valueOf(type)) {
			ObstacleBox.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, x4, y4 + offset,imageName, angle);
		}
		return 0;
	}
	/**
	 * Circle variant centred at x, y with radius R. Only STONE returns the factory's result, and
	 * DYNAMITE and BOX create nothing.
	 */
	public static int createObstacle(String type, int x, int y, int R, String imageName) {
		int offset = 0;
		particleName = imageName;
		if(ObstacleTypes.BRICK == ObstacleTypes.valueOf(type)) {
			ObstacleBrick.createObstacle(x, y + offset,R ,imageName);
		}
		if(ObstacleTypes.GLASS == ObstacleTypes.valueOf(type)) {
			ObstacleGlass.createObstacle(x, y + offset,R ,imageName);
		}
		if(ObstacleTypes.STONE == ObstacleTypes.valueOf(type)) {
			return ObstacleStone.createObstacle(x, y + offset,R ,imageName);
		}
		if(ObstacleTypes.WOOD == ObstacleTypes.valueOf(type)) {
			ObstacleWood.createObstacle(x, y + offset,R ,imageName);
		}
		if(ObstacleTypes.METAL == ObstacleTypes.valueOf(type)) {
			ObstacleMetal.createObstacle(x, y + offset,R ,imageName);
		}
		if(ObstacleTypes.RUBBER == ObstacleTypes.valueOf(type)) {
			ObstacleRubber.createObstacle(x, y + offset,R ,imageName);
		}
		if(ObstacleTypes.CLAY == ObstacleTypes.valueOf(type)) {
			ObstacleClay.createObstacle(x, y + offset,R ,imageName);
		}
		return 0;
	}
	/**
	 * Triangle variant; it handles only BRICK, GLASS, STONE, WOOD, RUBBER and METAL.
	 */
	public static void createObstacle(String type, int x1, int y1, int x2,int y2, int x3, int y3,  String imageName,float angle) {
		int offset = 0;
		particleName=imageName;
		if(ObstacleTypes.BRICK == ObstacleTypes.valueOf(type)) {
			ObstacleBrick.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset,  imageName,angle);
		}
		if(ObstacleTypes.GLASS == ObstacleTypes.valueOf(type)) {
			ObstacleGlass.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, imageName,angle);
		}
		if(ObstacleTypes.STONE == ObstacleTypes.valueOf(type)) {
			ObstacleStone.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset, imageName,angle);
		}
		if(ObstacleTypes.WOOD == ObstacleTypes.valueOf(type)) {
			ObstacleWood.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset,imageName,angle);
		}
		if(ObstacleTypes.RUBBER == ObstacleTypes.valueOf(type)) {
			ObstacleRubber.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset,imageName,angle);
		}
		if(ObstacleTypes.METAL == ObstacleTypes.valueOf(type)) {
			ObstacleMetal.createObstacle(x1, y1 + offset, x2, y2 + offset, x3, y3 + offset,imageName,angle);
		}		
	}
	/**
	 * Destroys the body first, then nulls the object's slot instead of removing it, so entries
	 * stored at their box2dId index keep their positions.
	 */
	public void destroyObstacle(){
	    Box2d.destroyGameObject(box2dId);
	    Box2d.level.physicalGameObjects.set(Box2d.level.physicalGameObjects.indexOf(this),null);
	    Level.removeDrawableObject(this);
	}
	/**
	 * Only spawns the crush effect; the body stays until destroyObstacle is called.
	 */
	public void crushObstacle(){
		SpecialEffect.createDestroyObstacle(this);
	}
}
