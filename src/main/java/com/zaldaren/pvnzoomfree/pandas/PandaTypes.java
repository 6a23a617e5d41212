/*
 * Four kinds; createPanda makes the matching subclass, and COMMON becomes a plain Panda.
 */
package com.zaldaren.pvnzoomfree.pandas;

/**
 * Panda kinds. The names are the level files' panda types, the tutorial preference keys and the
 * tutorial drawables' suffixes (tutorial_common...).
 */
public enum PandaTypes {
	COMMON, SPEEDY, TRIPLE, HEAVY
}
