/*
 * init reads the widths from the texture library, so the textures must already be loaded, and it
 * resets the level score. update recomputes all three digit arrays and runs again whenever a score
 * changes, as endLevel does.
 */
package com.zaldaren.pvnzoomfree;

/**
 * Score digits (most significant first) for the HUD and the end page: the level score, the
 * level's highscore and the game score (all highscores).
 */
public class Score {
	public static int digitWidth, highscoreWidth, scoreWidth;
	public static int[] mScore = new int[6];
	public static int[] mHighscore = new int[6];
	public static int[] mGamescore = new int[8];

	public static void init() {
		digitWidth = TextureLibrary.frames.get("DIGIT1").getWidth();
		highscoreWidth = TextureLibrary.frames.get("HIGH_SCORE").getWidth();
		scoreWidth = TextureLibrary.frames.get("SCORE").getWidth();
		Level.score = 0;
		update();
	}

	public static void update() {
		toDigits(Level.score, mScore);
		toDigits(GameParameters.currentScenario.levels.get(GameParameters.indexCurrentLevel).highscore,
				mHighscore);
		// The total over every scenario's levels is summed in a long, so it cannot overflow before
		// it is capped to 8 digits.
		long total = 0;
		for (int i = 0; i < GameParameters.scenarios_size; i++)
			for (LevelCompleteStat stat : GameParameters.scenarios.get(i).levels)
				total += stat.highscore;
		toDigits(total, mGamescore);
	}

	/** A value too big for the digits shows all nines. */
	static void toDigits(long value, int[] digits) {
		// 1234 in 6 digits gives 0,0,1,2,3,4, and 1234567 in 6 digits gives 999999.
		long max = (long) Math.pow(10, digits.length) - 1;
		if (value > max)
			value = max;
		for (int i = digits.length - 1; i >= 0; i--) {
			digits[i] = (int) (value % 10);
			value /= 10;
		}
	}
}
