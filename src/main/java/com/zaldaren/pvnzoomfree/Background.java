/*
 * initBackground builds one DrawableObjects for the backdrop, sizes it in pixels, puts it on the
 * lowest layer and records in GameParameters which scenario it shows.
 */
package com.zaldaren.pvnzoomfree;

/**
 * The scenario's backdrop behind the level: frame (scenario index) of SCENARIO_BACK1...,
 * stretched over the whole level as far as the camera can show.
 */
public class Background {
	public static final float BACKGROUND_LAYER = 0;

	public static void initBackground() {
		DrawableObjects back = new DrawableObjects();
		back.loadImage("scenario_back1");
		// Scenario indices past the last frame reuse the last frame: with two frames, scenario 3
		// shows frame 1.
		back.fillTextureFromFrame(Math.min(GameParameters.indexCurrentScenario, back.nFrames - 1));
		int right = (int) (Game.level_width * Game.GLunit_in_px);
		// Tall enough for the farthest zoom: mHeight 480 at maxScale 2 gives 960 px.
		int height = (int) (Game.mHeight * Math.max(Camera.maxScale, 1));
		back.setSize(right, height);
		// The bottom edge sits on the screen's bottom and the rest reaches upward, here to y = 480
		// - 960 = -480.
		back.position.set(0, Game.mHeight - height);
		back.setDrawLayer(BACKGROUND_LAYER);
		GameParameters.isLoadedScenarioBacks = true;
		GameParameters.indexLoadedScenario = GameParameters.indexCurrentScenario;
	}
}
