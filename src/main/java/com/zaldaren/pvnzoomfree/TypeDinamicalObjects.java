/*
 * NINJAS bodies left decide the win; PANDA bodies are all removed after each shot.
 */
package com.zaldaren.pvnzoomfree;

/**
 * What a physical body is, for the collision rules.
 */
public enum TypeDinamicalObjects {
	OBSTACLE, NINJAS, PANDA, LANDSCAPE
}
