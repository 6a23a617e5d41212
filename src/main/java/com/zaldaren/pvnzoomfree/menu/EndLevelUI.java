/*
 * Builds and runs the end-of-level screen. createMenu places three stacked buttons around three
 * quarters of the screen width, and a parchment with labels, digit images, medals and a row of
 * tires around one third of the width. addToItemList gives the elements draw layers around a base
 * of 30, depending on win or loss and on the score; removeFromItemList removes them all from Level
 * again. Each frame, update sets the NEXT button state and copies digit values from Score and
 * GameParameters into the figure images. processEvent turns a touch-up on a clicked button into a
 * restart, an exit to level selection, or an advance. All elements are static, so createMenu must
 * run before any other member is used.
 */
package com.zaldaren.pvnzoomfree.menu;

import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;

import com.zaldaren.ad.AdBanner;
import com.zaldaren.pvnzoomfree.Game;
import com.zaldaren.pvnzoomfree.GameParameters;
import com.zaldaren.pvnzoomfree.InputObject;
import com.zaldaren.pvnzoomfree.Level;
import com.zaldaren.pvnzoomfree.Score;
import com.zaldaren.pvnzoomfree.TextureLibrary;
import com.zaldaren.pvnzoomfree.XMLScenarioRW;
import com.zaldaren.pvnzoomfree.activities.MainActivity;
import com.zaldaren.pvnzoomfree.activities.MainMenuScreen;
import com.zaldaren.pvnzoomfree.activities.SelectLevels;
import com.zaldaren.pvnzoomfree.activities.ShowStatistics;
import com.zaldaren.pvnzoomfree.audio.MusicManager;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class EndLevelUI extends MenuDrawableObject
{
	/**
	 * Keys of the buttons map; because it is a HashMap, the buttons are visited in no defined
	 * order in every loop below.
	 */
	private static enum ButtonNames 
	{
		RESTART, EXIT, NEXT
	}
	
	private static Background	bg;
	private static Image[] tiresLine;
	/**
	 * Number of tire images in tiresLine; removeFromItemList and update loop over this count,
	 * addToItemList over the array length.
	 */
	private static int tiresLineLength = 18;
	
	private static Image		levelLabel;
	private static Image		levelWinLabel;
	private static Image		levelLostLabel;
	
	private static Image		gameScoreLabel;
	private static Image		scoreLabel;
	private static Image		highScoreLabel;
	
	/**
	 * Digit images: gamescore_figures has 8 entries, highscore_figures and score_figures 6,
	 * level_figures GameParameters.LEVEL_FIGURES_SIZE; update sets each one's state from the
	 * matching digit array.
	 */
	private static Image[] gamescore_figures;
	private static Image[] level_figures;
	private static Image[] score_figures;
	private static Image[] highscore_figures;
	
	/**
	 * Touch rectangles passed to the buttons, inset from each button's image bounds so edge
	 * touches do not count.
	 */
	private static Rect restartArea;
	private static Rect	nextArea;
	private static Rect	exitArea;
	private static Button	restart;
	private static Button	next;
	private static Button	exit;
	
	private static Image papirus;
	private static Image medalBg;
	private static Image	medal1;
	private static Image	medal2;
	private static Image	medal3;
		
	/**
	 * Filled only by createMenu; until then it is null and every method that loops over it would
	 * throw.
	 */
	public static HashMap<ButtonNames, Button> buttons;
	
	/**
	 * Base draw layer: bg sits at layer - 2, papirus and medalBg at layer - 1, and the medals at
	 * layer to layer + 2, so higher medals draw over lower ones.
	 */
	private int layer = 30;
	
	
	/**
	 * Removes every element, including both state labels and all three medals, whatever
	 * addToItemList actually layered; the hard-coded loop counts match the array sizes set in
	 * createMenu.
	 */
	public void removeFromItemList()
	{
		Level.removeDrawableObject(bg);
		Level.removeDrawableObject(papirus);
		Level.removeDrawableObject(medalBg);
		
		Level.removeDrawableObject(medal1);
		Level.removeDrawableObject(medal2);
		Level.removeDrawableObject(medal3);
		
		Level.removeDrawableObject(levelLabel);
		Level.removeDrawableObject(levelWinLabel);
		Level.removeDrawableObject(levelLostLabel);
		
		Level.removeDrawableObject(highScoreLabel);
		Level.removeDrawableObject(scoreLabel);
		Level.removeDrawableObject(gameScoreLabel);
		
		for(int j = 0; j < 6; j++)
			Level.removeDrawableObject(highscore_figures[j]);
		
		for(int j = 0; j < 6; j++)
			Level.removeDrawableObject(score_figures[j]);
		
		for(int i = 0; i < tiresLineLength; i++)
			Level.removeDrawableObject(tiresLine[i]);
		
		for(int k = 0; k < 8; k++)
			Level.removeDrawableObject(gamescore_figures[k]);
		
		for(int l = 0; l < GameParameters.LEVEL_FIGURES_SIZE; l++)
			Level.removeDrawableObject(level_figures[l]);
		
		for(ButtonNames key_ : buttons.keySet())
			Level.removeDrawableObject(buttons.get(key_));	
	}

	public void addToItemList()
	{
		bg.setDrawLayer(layer - 2);
		papirus.setDrawLayer(layer - 1);
		medalBg.setDrawLayer(layer - 1);
			
		// Medals stack by threshold. For example, with bronze 100, silver 200, gold 300 and a
		// score of 250, medal1 gets layer 30 and medal2 gets 31, while medal3 gets no layer. On a
		// loss, no medal gets a layer.
		if(Level.onWin)
		{
			if(Level.score >= Level.bronze)
				medal1.setDrawLayer(layer);
			
			if(Level.score >= Level.silver)
				medal2.setDrawLayer(layer + 1);
			
			if(Level.score >= Level.gold)
				medal3.setDrawLayer(layer + 2);
		}
		
		levelLabel.setDrawLayer(layer);
		
		// Both labels share one position, so only the matching one is given a layer.
		if(Level.onWin)
			levelWinLabel.setDrawLayer(layer);
		else
			levelLostLabel.setDrawLayer(layer);
			
		scoreLabel.setDrawLayer(layer);
		
		for(int j = 0; j < 6; j++)
			score_figures[j].setDrawLayer(layer);
	
		highScoreLabel.setDrawLayer(layer);
		
		for(int j = 0; j < 6; j++)
			highscore_figures[j].setDrawLayer(layer);
	
		for(int i = 0; i < tiresLine.length; i++)
			tiresLine[i].setDrawLayer(layer);
		
		gameScoreLabel.setDrawLayer(layer);
	
		for(int j = 0; j < gamescore_figures.length; j++)
			gamescore_figures[j].setDrawLayer(layer);
	
		// Entry 0 is skipped only when its value is 0, which hides a leading zero. For example,
		// {0, 7} shows just the second digit; zeros in later positions still show.
		for(int j = 0; j < GameParameters.LEVEL_FIGURES_SIZE; j++)
			if(j != 0 || GameParameters.levelFigures_array[j] != 0)
				level_figures[j].setDrawLayer(layer);
		
		for(ButtonNames key_ : buttons.keySet())
			buttons.get(key_).setDrawLayer(layer);
	}
	
	/**
	 * Each button is centred horizontally on mWidth * 3 / 4. RESTART starts at y 0, NEXT starts at
	 * RESTART's height, and EXIT starts at the two heights combined.
	 */
	public static void createMenu()
	{
		buttons = new HashMap<ButtonNames, Button>();
				
		// Worked example with mWidth 1280 and a 200x180 restart frame: left = 960 - 100 + 40 =
		// 900, right = 960 - 100 + 200 - 40 = 1020, top = 180 * 5 / 9 = 100, bottom = 180 - 18 =
		// 162.
		int left = Game.mWidth * 3 / 4 - TextureLibrary.frames.get("ENDLEVEL_RESTART").getWidth() / 2 + TextureLibrary.frames.get("ENDLEVEL_RESTART").getWidth() / 5;
		int top =  TextureLibrary.frames.get("ENDLEVEL_RESTART").getHeight() * 5 / 9;
		int right = Game.mWidth * 3 / 4 - TextureLibrary.frames.get("ENDLEVEL_RESTART").getWidth() / 2 + TextureLibrary.frames.get("ENDLEVEL_RESTART").getWidth() - TextureLibrary.frames.get("ENDLEVEL_RESTART").getWidth() / 5;
		int bottom = TextureLibrary.frames.get("ENDLEVEL_RESTART").getHeight() - TextureLibrary.frames.get("ENDLEVEL_RESTART").getHeight() / 10;
				
		restartArea = new Rect(left, top, right, bottom);
		restart = new Button("ENDLEVEL_RESTART", Game.mWidth * 3 / 4 - TextureLibrary.frames.get("ENDLEVEL_RESTART").getWidth() / 2, 0, restartArea);
		
		buttons.put(ButtonNames.RESTART, restart);
				
		// The NEXT area is inset by one eleventh of its width on each side and by a quarter of its
		// height above and below.
		left = Game.mWidth * 3 / 4 - TextureLibrary.frames.get("ENDLEVEL_NEXT1").getWidth() / 2 + TextureLibrary.frames.get("ENDLEVEL_NEXT1").getWidth() / 11;
		top =  TextureLibrary.frames.get("ENDLEVEL_RESTART").getHeight() + TextureLibrary.frames.get("ENDLEVEL_NEXT1").getHeight() / 4;
		right = Game.mWidth * 3 / 4 + TextureLibrary.frames.get("ENDLEVEL_NEXT1").getWidth() / 2 - TextureLibrary.frames.get("ENDLEVEL_NEXT1").getWidth() / 11;
		bottom = TextureLibrary.frames.get("ENDLEVEL_RESTART").getHeight() + TextureLibrary.frames.get("ENDLEVEL_NEXT1").getHeight() - TextureLibrary.frames.get("ENDLEVEL_NEXT1").getHeight() / 4;
				
		nextArea = new Rect(left, top, right, bottom);
		next = new Button("ENDLEVEL_NEXT1", Game.mWidth * 3 / 4 - TextureLibrary.frames.get("ENDLEVEL_NEXT1").getWidth() / 2, TextureLibrary.frames.get("ENDLEVEL_RESTART").getHeight(), nextArea);
		
		buttons.put(ButtonNames.NEXT, next);
		
		// The EXIT area is inset by one sixth of its width horizontally and one fifth of its
		// height vertically.
		left = Game.mWidth * 3 / 4 - TextureLibrary.frames.get("ENDLEVEL_EXIT").getWidth() / 2 + TextureLibrary.frames.get("ENDLEVEL_EXIT").getWidth() / 6;
		top =  TextureLibrary.frames.get("ENDLEVEL_RESTART").getHeight() + TextureLibrary.frames.get("ENDLEVEL_NEXT1").getHeight() + TextureLibrary.frames.get("ENDLEVEL_EXIT").getHeight() / 5;
		right = Game.mWidth * 3 / 4 + TextureLibrary.frames.get("ENDLEVEL_EXIT").getWidth() / 2 - TextureLibrary.frames.get("ENDLEVEL_EXIT").getWidth() / 6;
		bottom = TextureLibrary.frames.get("ENDLEVEL_RESTART").getHeight() + TextureLibrary.frames.get("ENDLEVEL_NEXT1").getHeight() + TextureLibrary.frames.get("ENDLEVEL_EXIT").getHeight() - TextureLibrary.frames.get("ENDLEVEL_EXIT").getHeight() / 5;
				
		exitArea = new Rect(left, top, right, bottom);
		exit = new Button("ENDLEVEL_EXIT", Game.mWidth * 3 / 4 - TextureLibrary.frames.get("ENDLEVEL_EXIT").getWidth() / 2, TextureLibrary.frames.get("ENDLEVEL_RESTART").getHeight() +
					TextureLibrary.frames.get("ENDLEVEL_NEXT1").getHeight(), exitArea);
		
		buttons.put(ButtonNames.EXIT, exit);
		
		// The parchment is centred on mWidth / 3 at the top; medalBg and the three medals sit
		// directly below it, at y equal to the parchment height.
		papirus = new Image("ENDLEVEL_PAPIRUS", Game.mWidth / 3 - TextureLibrary.frames.get("ENDLEVEL_PAPIRUS").getWidth() / 2, 0);
		medalBg = new Image("LEVEL_FAILED_MEDALS_OFF", Game.mWidth / 3 - TextureLibrary.frames.get("LEVEL_FAILED_MEDALS_OFF").getWidth() / 2, TextureLibrary.frames.get("ENDLEVEL_PAPIRUS").getHeight());
		// The three medals use the same frame and differ only in x, each shifted a quarter frame
		// width further right than the one before.
		medal1 = new Image("LEVEL_FAILED_MEDALS_1", Game.mWidth / 3 - TextureLibrary.frames.get("LEVEL_FAILED_MEDALS_1").getWidth(), TextureLibrary.frames.get("ENDLEVEL_PAPIRUS").getHeight());
		medal2 = new Image("LEVEL_FAILED_MEDALS_1", Game.mWidth / 3 - TextureLibrary.frames.get("LEVEL_FAILED_MEDALS_1").getWidth() * 3 / 4, TextureLibrary.frames.get("ENDLEVEL_PAPIRUS").getHeight());
		medal3 = new Image("LEVEL_FAILED_MEDALS_1", Game.mWidth / 3 - TextureLibrary.frames.get("LEVEL_FAILED_MEDALS_1").getWidth() / 2, TextureLibrary.frames.get("ENDLEVEL_PAPIRUS").getHeight());
			
		levelLostLabel = new Image("LEVEL_STATE_FAILED", Game.mWidth / 3 - TextureLibrary.frames.get("LEVEL_STATE_FAILED").getWidth() / 2, TextureLibrary.frames.get("ENDLEVEL_PAPIRUS").getWidth() * 27 / 64 - TextureLibrary.frames.get("LEVEL_STATE_COMPLETE").getHeight());
		levelWinLabel = new Image("LEVEL_STATE_COMPLETE", Game.mWidth / 3 - TextureLibrary.frames.get("LEVEL_STATE_COMPLETE").getWidth() / 2, TextureLibrary.frames.get("ENDLEVEL_PAPIRUS").getWidth() * 27 / 64 - TextureLibrary.frames.get("LEVEL_STATE_COMPLETE").getHeight());
	
		// levelLabel's x becomes the left column for every other label, digit row and tire. Each
		// label's y is chosen so its bottom edge lands at 41/64, 46/64, 51/64 or 58/64 of the
		// parchment height.
		levelLabel = new Image("LEVEL", Game.mWidth / 3 - TextureLibrary.frames.get("ENDLEVEL_PAPIRUS").getWidth() * 6 / 16, TextureLibrary.frames.get("ENDLEVEL_PAPIRUS").getHeight() * 41 / 64 - TextureLibrary.frames.get("LEVEL").getHeight());
		scoreLabel = new Image("ENDLEVEL_SCORE", levelLabel.x_image, TextureLibrary.frames.get("ENDLEVEL_PAPIRUS").getHeight() * 46 / 64 - TextureLibrary.frames.get("ENDLEVEL_SCORE").getHeight());
		highScoreLabel = new Image("ENDLEVEL_HIGHSCORE", levelLabel.x_image, TextureLibrary.frames.get("ENDLEVEL_PAPIRUS").getHeight() * 51 / 64 - TextureLibrary.frames.get("ENDLEVEL_HIGHSCORE").getHeight());
		gameScoreLabel = new Image("GAME_SCORE", levelLabel.x_image, TextureLibrary.frames.get("ENDLEVEL_PAPIRUS").getHeight() * 58 / 64 - TextureLibrary.frames.get("GAME_SCORE").getHeight());
	
		level_figures = new Image[GameParameters.LEVEL_FIGURES_SIZE];
		// Digits start at the label's right edge plus one figure width, because of (j + 1), which
		// leaves a one-digit gap after the label.
		for(int j = 0; j < GameParameters.LEVEL_FIGURES_SIZE; j++)
			level_figures[j] = new Image("SCORE_FIGURE1", levelLabel.x_image +  TextureLibrary.frames.get("LEVEL").getWidth() + TextureLibrary.frames.get("SCORE_FIGURE1").getWidth() * (j + 1), levelLabel.y_image);
	
		highscore_figures = new Image[6];
		for(int j = 0; j < 6; j++)
			highscore_figures[j] = new Image("SCORE_FIGURE1", levelLabel.x_image +  TextureLibrary.frames.get("ENDLEVEL_HIGHSCORE").getWidth() + TextureLibrary.frames.get("SCORE_FIGURE1").getWidth() * (j + 1), highScoreLabel.y_image);
	
		score_figures = new Image[6];
		for(int j = 0; j < 6; j++)
			score_figures[j] = new Image("SCORE_FIGURE1", levelLabel.x_image +  TextureLibrary.frames.get("ENDLEVEL_SCORE").getWidth() + TextureLibrary.frames.get("SCORE_FIGURE1").getWidth() * (j + 1), scoreLabel.y_image);
	
		tiresLine = new Image[tiresLineLength];
		// The tire row's bottom edge sits at 56/64 of the parchment height, between the high-score
		// row and the game-score row.
		for(int i = 0; i < tiresLineLength; i++)
			tiresLine[i] = new Image("TIRE_SMALL", levelLabel.x_image + TextureLibrary.frames.get("TIRE_SMALL").getWidth() * i, TextureLibrary.frames.get("ENDLEVEL_PAPIRUS").getHeight() * 56 / 64 - TextureLibrary.frames.get("GAME_SCORE").getHeight());
				
		gamescore_figures = new Image[8];
		for(int j = 0; j < gamescore_figures.length; j++)
			gamescore_figures[j] = new Image("SCORE_FIGURE1", levelLabel.x_image +  TextureLibrary.frames.get("GAME_SCORE").getWidth() + TextureLibrary.frames.get("SCORE_FIGURE1").getWidth() * (j + 1), gameScoreLabel.y_image);
	
		bg = new Background("BG_GREY");
	}
	
	/**
	 * On touch down, every button is reset in a first pass before any button sees the event, so no
	 * state from an earlier press survives.
	 */
	public static void processEvent(InputObject inputObject)
	{
		// touch down
		if(inputObject.action == InputObject.ACTION_TOUCH_DOWN)
		{
			for(ButtonNames key_ : buttons.keySet())
			{
				buttons.get(key_).initParameters();
			}
		
			for(ButtonNames key_ : buttons.keySet())
			{
				buttons.get(key_).processEvent(inputObject);
			}
		}
		
		// touch up
		if(inputObject.action == InputObject.ACTION_TOUCH_UP)
		{
			// On touch up, each button handles the event in turn, and any button that reports
			// isClicked triggers its action right away.
			for(ButtonNames key : buttons.keySet())
			{
				buttons.get(key).processEvent(inputObject);
			
				Log.i("","buttons.get(key).isClickable=" + String.valueOf(buttons.get(key).isClickable));
				
				if(buttons.get(key).isClicked)
				{
					switch(key)
					{
					case RESTART:
					{
						Log.i("","restart touch up");
						// The scenario file is written before needRestartLevel is set, so the
						// restarted level reads the saved progress.
						MainActivity.need_load_level = true;
						XMLScenarioRW.writeScenarioFile(Game.mContext, GameParameters.currentScenario);
						Game.needRestartLevel = true;
						buttons.get(key).initParameters();
						AdBanner.countRestartOnLevelAdd();
					}
					break;
					case EXIT:
					{
						Log.i("","exit touch up");
						
						MainActivity.need_load_level = true;
						
						// Opens level selection and finishes the current activity.
						// musicKeepPlaying is set first, and both musicInit flags are cleared
						// after the menu manager releases its resources.
						Intent mIntent = new Intent(MainActivity.activity, SelectLevels.class);
						MusicManager.musicKeepPlaying = true;
						
						MainActivity.activity.startActivity(mIntent);
						MainActivity.activity.finish();
						MainMenuScreen.MM.releaseAll();
						MainActivity.musicInit = false;
						MainMenuScreen.musicInit = false;
						
						buttons.get(key).initParameters();
						
						AdBanner.resetParamsCountRestartWhenExitFromGame();
						
					}
					break;
					case NEXT:
					{
						MainActivity.need_load_level = true;
						
						AdBanner.resetParametersCountRestart();
						
						// If a later level exists, the index advances and currentLevelStr is set
						// 1-based. For example, index 2 becomes 3 and the string becomes "4". On
						// the last level, the statistics screen opens instead.
						if(GameParameters.indexCurrentLevel < GameParameters.currentScenario.countLevels - 1)
						{
							GameParameters.lastEndedLevelInt = GameParameters.indexCurrentLevel;
							GameParameters.indexCurrentLevel++;
							if(MainMenuScreen.showLogNextLevel)
								Log.i("-","if currentLevelInt=" + String.valueOf(GameParameters.indexCurrentLevel));
							GameParameters.currentLevelStr = String.valueOf(GameParameters.indexCurrentLevel + 1);
								
							MusicManager.musicKeepPlaying = true;
							Game.needRestartLevel = true;
							
							AdBanner.setCameFromPreviusLevelInTrue();
						}
						else if(GameParameters.indexCurrentLevel == GameParameters.currentScenario.countLevels - 1 )
						{
							if(MainMenuScreen.showLogMusic)
								Log.i("-","ESL before musicKeepPlaying=" + String.valueOf(MusicManager.musicKeepPlaying) + " musicInit=" + String.valueOf(MainMenuScreen.musicInit));
								
							MusicManager.musicKeepPlaying =true;
							Intent mIntent = new Intent(MainActivity.activity, ShowStatistics.class);
							MainActivity.activity.finish();
							MainActivity.activity.startActivity(mIntent);
							MainMenuScreen.MM.releaseAll();
							MainActivity.musicInit = false;
							MainMenuScreen.musicInit = false;
						}
						// Clears the clicked state so the same touch cannot fire the action again.
						buttons.get(key).initParameters();
					}
					break;
					}
				}
			}
		}
	}
	
	/**
	 * Sets the NEXT state every frame. After a loss on a middle level, state 0 (clickable) is used
	 * when the following level is open and 1 (not clickable) otherwise. On the last level, state 2
	 * (clickable) is used when that level is complete and 3 (not clickable) otherwise. After a
	 * win, NEXT is always clickable, with 2 on the last level and 0 elsewhere. If neither flag is
	 * set, the state is left as it was.
	 */
	@Override
	public void update(long dltTime)
	{
		if(Level.onLost)
		{
			// On a loss, the last level has no following level to check, so its own isComplete
			// decides the state.
			if(GameParameters.indexCurrentLevel == GameParameters.currentScenario.countLevels - 1)
			{
				if(GameParameters.currentScenario.levels.get(GameParameters.indexCurrentLevel).isComplete)
				{
					next.state = 2;
					next.isClickable = true;
				}
				else
				{
					next.state = 3;
					next.isClickable = false;
				}
			}
			else
			{
				if(GameParameters.currentScenario.levels.get(GameParameters.indexCurrentLevel + 1).isOpen)
				{
					next.state = 0;
					next.isClickable = true;
				}
				else
				{
					next.state = 1;
					next.isClickable = false;
				}
			}
		}
		else if(Level.onWin)
		{
			if(GameParameters.indexCurrentLevel == GameParameters.currentScenario.countLevels - 1)
			{
				next.state = 2;
				next.isClickable = true;
			}
			else
			{
				next.state = 0;
				next.isClickable = true;
			}
		}
		
		for(ButtonNames key : buttons.keySet())
		{
			buttons.get(key).update(dltTime);
		}
		
		// Updates the same label choice that addToItemList layered. The high-score label updates
		// only on a win, although it was layered in both cases.
		if(Level.onWin)
			levelWinLabel.update(dltTime);
		else
			levelLostLabel.update(dltTime);
		
		if(Level.onWin)
			highScoreLabel.update(dltTime);
		
		scoreLabel.update(dltTime);
		
		levelLabel.update(dltTime);
			
		gameScoreLabel.update(dltTime);
		
		// Applies the same leading-zero rule as addToItemList, so a hidden first digit is neither
		// given a state nor updated.
		for(int j = 0; j < GameParameters.LEVEL_FIGURES_SIZE; j++)
		{
			if(j != 0 || GameParameters.levelFigures_array[j] != 0)
			{
				level_figures[j].state = GameParameters.levelFigures_array[j];
				level_figures[j].update(dltTime);
			}
		}
	
		// Score.mHighscore and Score.mScore must each have at least 6 entries, and
		// Score.mGamescore at least 8, matching the figure arrays.
		for(int j = 0; j < 6; j++)
		{	
			highscore_figures[j].state = Score.mHighscore[j];
			highscore_figures[j].update(dltTime);
		}
	
		for(int j = 0; j < 6; j++)
		{	
			score_figures[j].state = Score.mScore[j];
			score_figures[j].update(dltTime);
		}
	
		for(int i = 0; i < tiresLineLength; i++)
			tiresLine[i].update(dltTime);
	
		for(int j = 0; j < gamescore_figures.length; j++)
		{
			gamescore_figures[j].state = Score.mGamescore[j];
			gamescore_figures[j].update(dltTime);
		}
		
		papirus.update(dltTime);
		
		// The medals update only on a win, the same case in which addToItemList layers them.
		if(Level.onWin)
		{
			medal1.update(dltTime);
			medal2.update(dltTime);
			medal3.update(dltTime);
		}
		
		medalBg.update(dltTime);
		bg.update(dltTime);
	}
	
	/**
	 * Drawing is left entirely to MenuDrawableObject; the elements themselves are drawn through
	 * the layers set in addToItemList.
	 */
	@Override
	public void draw(GL10 gl)
	{	
		super.draw(gl);
	}
}
