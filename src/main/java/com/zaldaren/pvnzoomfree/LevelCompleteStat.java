/*
 * Mutable record of one level's saved progress; endLevel updates it and Ninja counts kills into
 * ninjas.
 */
package com.zaldaren.pvnzoomfree;

/**
 * Progress of one level. idXml names its level file ("level_1_1").
 */
public class LevelCompleteStat {
	public String idXml;
	public boolean isOpen;
	public boolean isComplete;
	public int medals;
	public int highscore;
	public int score;
	public int pandaUsed;
	public int obstacles;
	public int ninjas;
}
