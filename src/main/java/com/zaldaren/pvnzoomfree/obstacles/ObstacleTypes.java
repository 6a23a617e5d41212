/*
 * Nine constants; a level's type string must match a name exactly, in upper case, for valueOf to
 * find it.
 */
package com.zaldaren.pvnzoomfree.obstacles;

/**
 * Obstacle materials; the names are the type strings of the level files.
 */
public enum ObstacleTypes {
	BRICK, GLASS, STONE, WOOD, METAL, RUBBER, CLAY, DYNAMITE, BOX
}
