/*
 * One scenario's saved progress: whether it is open, plus its levels' stats in order.
 */
package com.zaldaren.pvnzoomfree;

import java.util.ArrayList;

public class Scenario {
	// Names its level list, in the shipped data and in the progress file ("scenario_1").
	public String idXml;
	public boolean isOpen;
	public ArrayList<LevelCompleteStat> levels;
	public int countLevels;
}
