/*
 * Builds and runs the in-game pause screen. createMenu creates the title, the buttons, the status
 * figures and the background, and positions each of them from the screen size and the texture
 * frame sizes. addToItemList and removeFromItemList give these elements draw layers or remove them
 * from Level. processEvent sends touches to the buttons and performs the chosen action. update
 * keeps the sound icon, figure states and positions in step with global game state every frame.
 * All members are static except layer, and createMenu must run before any other method because
 * they all dereference the fields it fills.
 */
package com.zaldaren.pvnzoomfree.menu;

import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.zaldaren.ad.AdBanner;
import com.zaldaren.pvnzoomfree.Game;
import com.zaldaren.pvnzoomfree.GameParameters;
import com.zaldaren.pvnzoomfree.InputObject;
import com.zaldaren.pvnzoomfree.Level;
import com.zaldaren.pvnzoomfree.SoundSystem;
import com.zaldaren.pvnzoomfree.TextureLibrary;
import com.zaldaren.pvnzoomfree.XMLScenarioRW;
import com.zaldaren.pvnzoomfree.activities.MainActivity;
import com.zaldaren.pvnzoomfree.activities.MainMenuScreen;
import com.zaldaren.pvnzoomfree.activities.SelectLevels;
import com.zaldaren.pvnzoomfree.audio.MusicManager;
import com.zaldaren.pvnzoomfree.utils.Preferences;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class PauseUI extends MenuDrawableObject {

	/**
	 * Shared by every PauseUI instance and assigned only in createMenu; a second createMenu call
	 * replaces all of them.
	 */
	private static Image pause, tire;
	private static Image[] scenario_figures,level_figures;
		
	private static Button back,restart,selectLevels,mainMenu,sound;
	private static Background bg;
	
	/**
	 * A HashMap, so the order in which buttons are visited in processEvent and update is not
	 * defined by insertion order.
	 */
	public static HashMap<ButtonNames, Button> buttons;
	
	private static Rect backArea,restartArea,selectLevelsArea,mainMenuArea,soundArea;
	
	private enum ButtonNames{
		BACK,RESTART,SELECTLEVELS,MAINMENU,SOUND
	}
	/**
	 * Buttons, title and figures are drawn at layer 30, and the background at layer - 2, which is
	 * 28.
	 */
	private int layer=30;

	/**
	 * Removes every element, including level_figures[0], even when addToItemList skipped giving it
	 * a layer.
	 */
	public void removeFromItemList() {
		Level.removeDrawableObject(pause);
		Level.removeDrawableObject(bg);
		
		for(int i=0;i<GameParameters.SCENARIO_FIGURES_SIZE;i++){
			Level.removeDrawableObject(scenario_figures[i]);
		}
		for(int i=0;i<GameParameters.LEVEL_FIGURES_SIZE;i++){
			Level.removeDrawableObject(level_figures[i]);
		}
		Level.removeDrawableObject(tire);
		
		for (ButtonNames key : buttons.keySet()) {	
			Level.removeDrawableObject(buttons.get(key));	
		}	
	}

	public void addToItemList() {
		pause.setDrawLayer(layer);
		bg.setDrawLayer(layer-2);
		for(int i=0;i<GameParameters.SCENARIO_FIGURES_SIZE;i++){
			scenario_figures[i].setDrawLayer(layer);
		}
		for(int i=0;i<GameParameters.LEVEL_FIGURES_SIZE;i++){
			// Level figure 0 gets a layer only when its value in levelFigures_array is nonzero;
			// every other index always gets one. update applies the same test.
			if(i!=0||GameParameters.levelFigures_array[i]!=0)
				level_figures[i].setDrawLayer(layer);
		}
		tire.setDrawLayer(layer);
		for (ButtonNames key : buttons.keySet()) {	
			buttons.get(key).setDrawLayer(layer);	
		}
	}
	
	public static void createMenu(){
		buttons=new HashMap<ButtonNames, Button>();
		
		int figuresLeft;
		int figuresTop;
		
		// Centers the title horizontally at the top edge: with mWidth 800 and a frame width of
		// 300, x = 400 - 150 = 250.
		int x = Game.mWidth / 2
				- TextureLibrary.frames.get("PAUSE_PAUSE").getWidth() / 2;
		int y = 0;
		pause = new Image("PAUSE_PAUSE", x, y);
		
		//BACK
		backArea = new Rect(0,(Game.mHeight - TextureLibrary.frames.get("PAUSE_BACK_OFF").getHeight()),
				TextureLibrary.frames.get("PAUSE_BACK_OFF").getWidth(),Game.mHeight);	
		
		// The back button sits at the bottom-left corner, and its touch rect exactly covers its
		// image.
		back = new Button("PAUSE_BACK_OFF", 
				0,(Game.mHeight - TextureLibrary.frames.get("PAUSE_BACK_OFF").getHeight()), backArea);	
		
		buttons.put(ButtonNames.BACK, back);
		
		//RESTART
		restartArea = new Rect((Game.mWidth - TextureLibrary.frames.get("PAUSE_RESTART_OFF").getWidth())/2,
				TextureLibrary.frames.get("PAUSE_PAUSE").getHeight(),
				
				Game.mWidth / 2 - TextureLibrary.frames.get("PAUSE_RESTART_OFF").getWidth() / 2+TextureLibrary.frames.get("PAUSE_RESTART_OFF").getWidth(),
				TextureLibrary.frames.get("PAUSE_PAUSE").getHeight()+TextureLibrary.frames.get("PAUSE_RESTART_OFF").getHeight());			
		
		// The restart button is centered directly under the title, and its rect spans the same
		// vertical range, from the title height to the title height plus its own height.
		restart = new Button("PAUSE_RESTART_OFF", 
				Game.mWidth / 2
				- TextureLibrary.frames.get("PAUSE_RESTART_OFF").getWidth() / 2, 
				TextureLibrary.frames.get("PAUSE_PAUSE").getHeight(), restartArea);	
		
		
		buttons.put(ButtonNames.RESTART, restart);

		selectLevelsArea = new Rect((Game.mWidth - TextureLibrary.frames.get("PAUSE_SELECT_LEVEL_OFF").getWidth())/2,
				TextureLibrary.frames.get("PAUSE_PAUSE").getHeight()+TextureLibrary.frames.get("PAUSE_RESTART_OFF").getHeight(),
				
				Game.mWidth / 2 - TextureLibrary.frames.get("PAUSE_SELECT_LEVEL_OFF").getWidth() / 2+TextureLibrary.frames.get("PAUSE_SELECT_LEVEL_OFF").getWidth(),
				TextureLibrary.frames.get("PAUSE_PAUSE").getHeight()+TextureLibrary.frames.get("PAUSE_RESTART_OFF").getHeight()+TextureLibrary.frames.get("PAUSE_SELECT_LEVEL_OFF").getHeight());			
		
		// The buttons stack downward, so each top edge is the sum of the heights above it: select
		// levels starts at title + restart height.
		selectLevels = new Button("PAUSE_SELECT_LEVEL_OFF", 
				Game.mWidth / 2
				- TextureLibrary.frames.get("PAUSE_SELECT_LEVEL_OFF").getWidth() / 2, 
				TextureLibrary.frames.get("PAUSE_PAUSE").getHeight()+TextureLibrary.frames.get("PAUSE_RESTART_OFF").getHeight(), selectLevelsArea);		
		
		buttons.put(ButtonNames.SELECTLEVELS, selectLevels);
		
		mainMenuArea = new Rect((Game.mWidth - TextureLibrary.frames.get("PAUSE_MAIN_MENU_OFF").getWidth())/2,
				TextureLibrary.frames.get("PAUSE_PAUSE").getHeight()+TextureLibrary.frames.get("PAUSE_RESTART_OFF").getHeight()+TextureLibrary.frames.get("PAUSE_SELECT_LEVEL_OFF").getHeight(),
				
				Game.mWidth / 2 - TextureLibrary.frames.get("PAUSE_MAIN_MENU_OFF").getWidth() / 2+TextureLibrary.frames.get("PAUSE_MAIN_MENU_OFF").getWidth(),
				
				TextureLibrary.frames.get("PAUSE_PAUSE").getHeight()+TextureLibrary.frames.get("PAUSE_RESTART_OFF").getHeight()+TextureLibrary.frames.get("PAUSE_SELECT_LEVEL_OFF").getHeight()+TextureLibrary.frames.get("PAUSE_MAIN_MENU_OFF").getHeight());			
		
		// The main menu button's top is title + restart + select-level heights, so it sits under
		// the other three.
		mainMenu = new Button("PAUSE_MAIN_MENU_OFF", 
				Game.mWidth / 2
				- TextureLibrary.frames.get("PAUSE_MAIN_MENU_OFF").getWidth() / 2, 
				TextureLibrary.frames.get("PAUSE_PAUSE").getHeight()+TextureLibrary.frames.get("PAUSE_RESTART_OFF").getHeight()+TextureLibrary.frames.get("PAUSE_SELECT_LEVEL_OFF").getHeight(), mainMenuArea);		
		
		buttons.put(ButtonNames.MAINMENU, mainMenu);
		
		// The sound button is placed at 80% width and 75% height, and its touch rect is padded on
		// every side by 1/64 of the screen size. With an 800x480 screen the button is at (640,
		// 360), the padding is 12 and 7, and the rect starts at (628, 353).
		soundArea=new Rect(Game.mWidth*8/10-Game.mWidth/64,Game.mHeight*6/8-Game.mHeight/64,Game.mWidth*8/10+TextureLibrary.frames.get("PAUSE_VOLUME1").getWidth()+Game.mWidth/64, Game.mHeight*6/8+TextureLibrary.frames.get("PAUSE_VOLUME1").getHeight()+Game.mHeight/64);
		sound = new Button("PAUSE_VOLUME1", 
				Game.mWidth*8/10,Game.mHeight*6/8, soundArea);		
		
		buttons.put(ButtonNames.SOUND, sound);
		
		/***STATUS***/
		scenario_figures=new Image[GameParameters.SCENARIO_FIGURES_SIZE];
		int scenario_right_x = 0;
		// Scenario figures form a row starting at mWidth/10, mHeight/8, each one shifted by one
		// figure width. scenario_right_x ends as the right edge of the last figure, or stays 0 if
		// the size is 0.
		for(int i=0;i<GameParameters.SCENARIO_FIGURES_SIZE;i++){
			
			figuresLeft=Game.mWidth/10;
			figuresTop=Game.mHeight/8;
			scenario_figures[i]=new Image("BIG_FIGURE1",figuresLeft+TextureLibrary.frames.get("BIG_FIGURE1").getWidth()*i, figuresTop);
			scenario_right_x=figuresLeft+TextureLibrary.frames.get("BIG_FIGURE1").getWidth()*i+TextureLibrary.frames.get("BIG_FIGURE1").getWidth();
		}
		// The tire follows the scenario row, lowered by half a figure height. Level figures
		// continue from its right edge. Example: left 80, figure width 50 and three figures give a
		// right edge of 230; a tire width of 40 gives tireRight 270, and level figure i is at 270
		// + 50i.
		tire=new Image("TIRE", scenario_right_x,
				Game.mHeight/8+TextureLibrary.frames.get("BIG_FIGURE1").getHeight()/2);
		int tireRight=scenario_right_x+TextureLibrary.frames.get("TIRE").getWidth();
		
		level_figures=new Image[GameParameters.LEVEL_FIGURES_SIZE];
		for(int i=0;i<GameParameters.LEVEL_FIGURES_SIZE;i++){
			level_figures[i]=new Image("BIG_FIGURE1",
					i*TextureLibrary.frames.get("BIG_FIGURE1").getWidth()+tireRight,
					Game.mHeight/8);
		}
		bg = new Background("BG_GREY");
	}
	public static void processEvent(InputObject input){
		// On a touch down, every button is reset before it sees the event, so earlier pressed states
		// are cleared.
		if(input.action==InputObject.ACTION_TOUCH_DOWN){
			// Every button is cleared first and then given the event, so a press starts from a
			// fresh state in all of them.
			for (ButtonNames key : buttons.keySet()) {	
				buttons.get(key).initParameters();		
			}
			for (ButtonNames key : buttons.keySet()) {	
				buttons.get(key).processEvent(input);		
			}
		}
		// On a touch up, the first clicked button found acts, and the break at the end of the case
		// stops any other button from acting on the same event.
		if(input.action==InputObject.ACTION_TOUCH_UP){
			for (ButtonNames key : buttons.keySet()) {	
				buttons.get(key).processEvent(input);
				if(buttons.get(key).isClicked){
					switch(key){
					// Returns to the game UI and clears onUItouched so the game receives touches
					// again.
					case BACK:
						Menu.changeUIFromCurrentTo(MenuPagesList.GAMEUI);
						Menu.currentPage=MenuPagesList.GAMEUI;
						Menu.onUItouched = false;
						buttons.get(key).initParameters();
						break;
					case RESTART:
						// Saves the scenario file, then only raises the flags; the restart itself
						// is done by whatever code reads Game.needRestartLevel.
						MainActivity.need_load_level=true;
						XMLScenarioRW.writeScenarioFile(Game.mContext, GameParameters.currentScenario);
						Game.needRestartLevel=true;
						buttons.get(key).initParameters();
						
						AdBanner.countRestartOnLevelAdd();
						
						break;
					case SELECTLEVELS:
						MainActivity.need_load_level=true;
						XMLScenarioRW.writeScenarioFile(Game.mContext, GameParameters.currentScenario);
						System.gc();
						if(MainMenuScreen.showLogMusic) Log.i("-","PSL before musicKeepPlaying="+String.valueOf(MusicManager.musicKeepPlaying)+" musicInit="+String.valueOf(MainMenuScreen.musicInit));	
						// Opens SelectLevels and finishes the current activity. musicKeepPlaying
						// is set to true before the switch, and the musicInit flags are cleared
						// afterward.
						Intent mIntent = new Intent(MainActivity.activity, SelectLevels.class);
						MusicManager.musicKeepPlaying=true;
						MainActivity.activity.startActivity(mIntent);
						MainActivity.activity.finish();
						MainMenuScreen.MM.releaseAll();
						MainActivity.musicInit=false;	
						MainMenuScreen.musicInit=false;
						if(MainMenuScreen.showLogMusic) Log.i("-","PSL after musicKeepPlaying="+String.valueOf(MusicManager.musicKeepPlaying)+" musicInit="+String.valueOf(MainMenuScreen.musicInit));		
						
						buttons.get(key).initParameters();						
						Menu.onUItouched = false;
						
						AdBanner.resetParamsCountRestartWhenExitFromGame();
						

						break;
					case MAINMENU:
						MainActivity.need_load_level=true;
						XMLScenarioRW.writeScenarioFile(Game.mContext, GameParameters.currentScenario);
						System.gc();
						if(MainMenuScreen.showLogMusic) Log.i("-","PMM before musicKeepPlaying="+String.valueOf(MusicManager.musicKeepPlaying)+" musicInit="+String.valueOf(MainMenuScreen.musicInit));
						// Unlike SELECTLEVELS, no new activity is started here; the current
						// activity is only finished, after needRebootSound is set.
						MusicManager.musicKeepPlaying=true;
						MainMenuScreen.needRebootSound=true;
						MainActivity.activity.finish();
						MainMenuScreen.MM.releaseAll();
						MainActivity.musicInit=false;	
						MainMenuScreen.musicInit=false;	
						if(MainMenuScreen.showLogMusic) Log.i("-","PMM after musicKeepPlaying="+String.valueOf(MusicManager.musicKeepPlaying)+" musicInit="+String.valueOf(MainMenuScreen.musicInit));
						
						buttons.get(key).initParameters();						
						Menu.onUItouched = false;
						
						AdBanner.resetParamsCountRestartWhenExitFromGame();
						break;
					case SOUND:
						buttons.get(key).initParameters();
						
						if(MainMenuScreen.soundOn){
							// Before muting, the current volumes are saved to preferences, so
							// unmuting can restore them. For example, a music volume of 0.7 is
							// stored, then set to 0. State 1 shows the muted icon.
							MainMenuScreen.soundOn=false;
							Preferences.getEditerApp(MainActivity.activity).putBoolean("soundOn", MainMenuScreen.soundOn);
							Preferences.getEditerApp(MainActivity.activity).putFloat("musicVolume", MainMenuScreen.musicVolume);
							Preferences.getEditerApp(MainActivity.activity).putFloat("effectVolume", MainMenuScreen.effectVolume);
							Preferences.getEditerApp(MainActivity.activity).commit();
							MainMenuScreen.musicVolume=0;
							MainMenuScreen.music.setVolume(0);
							MainMenuScreen.effectVolume=0;
							SoundSystem.sm.setMasterVolume(0);
							buttons.get(key).state=1;
						}
						else{
							MainMenuScreen.soundOn=true;
							// Reads back the saved volumes. If a key is absent, the current value
							// is the default, which is 0 after a mute done outside this button.
							MainMenuScreen.musicVolume=Preferences.getSettingsApp(MainActivity.activity).getFloat("musicVolume",MainMenuScreen.musicVolume);
							MainMenuScreen.effectVolume=Preferences.getSettingsApp(MainActivity.activity).getFloat("effectVolume",MainMenuScreen.effectVolume);
							MainMenuScreen.music.setVolume(MainMenuScreen.musicVolume);
							SoundSystem.sm.setMasterVolume(MainMenuScreen.effectVolume);
							Preferences.getEditerApp(MainActivity.activity).putBoolean("soundOn", MainMenuScreen.soundOn);
							Preferences.getEditerApp(MainActivity.activity).commit();
							buttons.get(key).state=0;
						}
						break;
				
					}
					
					break;
				}
			}
			
		}
		
				
	}
	/**
	 * Runs every frame. The sound icon state is recomputed from soundOn, so changes made elsewhere
	 * also show here.
	 */
	@Override
	public void update(long dt) 
	{
		if(MainMenuScreen.soundOn)	sound.state=0;
		else sound.state=1;
		pause.update(dt);
		
		for (ButtonNames key : buttons.keySet()) {	
			buttons.get(key).update(dt);		
		}
		// Without a game-screen banner, the default layout is used. When the banner is VISIBLE,
		// the status row is shifted down by BANNER_HEIGHT. When it is INVISIBLE, the default
		// layout is used again. For any other visibility, such as GONE, neither branch runs and
		// the positions are left unchanged.
		if(!AdBanner.SHOW_BANNER_ON_GAMESCREEN||!AdBanner.SHOW_ADV_GLOBAL){
			int figuresLeft;
			int figuresTop;
			int scenario_right_x = 0;
			for(int i=0;i<GameParameters.SCENARIO_FIGURES_SIZE;i++){
				
				figuresLeft=Game.mWidth/10;
				figuresTop=Game.mHeight/8;
				scenario_figures[i].position.set(figuresLeft+TextureLibrary.frames.get("BIG_FIGURE1").getWidth()*i, figuresTop);
				
				scenario_right_x=figuresLeft+TextureLibrary.frames.get("BIG_FIGURE1").getWidth()*i+TextureLibrary.frames.get("BIG_FIGURE1").getWidth();
			}
			tire.position.set(scenario_right_x,
					Game.mHeight/8+TextureLibrary.frames.get("BIG_FIGURE1").getHeight()/2);
			int tireRight=scenario_right_x+TextureLibrary.frames.get("TIRE").getWidth();
			for(int i=0;i<GameParameters.LEVEL_FIGURES_SIZE;i++){
				level_figures[i].position.set(i*TextureLibrary.frames.get("BIG_FIGURE1").getWidth()+tireRight,
						Game.mHeight/8);
			}
		}
		else{
			if(AdBanner.banner_Gravity.getVisibility()==View.VISIBLE){
				int figuresLeft;
				int figuresTop;
				int scenario_right_x = 0;
				for(int i=0;i<GameParameters.SCENARIO_FIGURES_SIZE;i++){
					
					scenario_figures[i].state=GameParameters.scenarioFigures_array[i];
					figuresLeft=Game.mWidth/10;
					figuresTop=Game.mHeight/8;
					scenario_figures[i].position.set(figuresLeft+TextureLibrary.frames.get("BIG_FIGURE1").getWidth()*i, figuresTop+AdBanner.BANNER_HEIGHT);
					
					scenario_right_x=figuresLeft+TextureLibrary.frames.get("BIG_FIGURE1").getWidth()*i+TextureLibrary.frames.get("BIG_FIGURE1").getWidth();
				}
				tire.position.set(scenario_right_x,
						Game.mHeight/8+TextureLibrary.frames.get("BIG_FIGURE1").getHeight()/2+AdBanner.BANNER_HEIGHT);
				int tireRight=scenario_right_x+TextureLibrary.frames.get("TIRE").getWidth();
				for(int i=0;i<GameParameters.LEVEL_FIGURES_SIZE;i++){
					level_figures[i].position.set(i*TextureLibrary.frames.get("BIG_FIGURE1").getWidth()+tireRight,
							Game.mHeight/8+AdBanner.BANNER_HEIGHT);
				}
			}
			if(AdBanner.banner_Gravity.getVisibility()==View.INVISIBLE){
				int figuresLeft;
				int figuresTop;
				int scenario_right_x=0;
				for(int i=0;i<GameParameters.SCENARIO_FIGURES_SIZE;i++){
					
					figuresLeft=Game.mWidth/10;
					figuresTop=Game.mHeight/8;
					scenario_figures[i].position.set(figuresLeft+TextureLibrary.frames.get("BIG_FIGURE1").getWidth()*i, figuresTop);
					
					scenario_right_x=figuresLeft+TextureLibrary.frames.get("BIG_FIGURE1").getWidth()*i+TextureLibrary.frames.get("BIG_FIGURE1").getWidth();
				}
				tire.position.set(scenario_right_x,
						Game.mHeight/8+TextureLibrary.frames.get("BIG_FIGURE1").getHeight()/2);
				int tireRight=scenario_right_x+TextureLibrary.frames.get("TIRE").getWidth();
				for(int i=0;i<GameParameters.LEVEL_FIGURES_SIZE;i++){
					level_figures[i].position.set(i*TextureLibrary.frames.get("BIG_FIGURE1").getWidth()+tireRight,
							Game.mHeight/8);
				}
			}
		}
		
		// Figure frames follow the global arrays each frame, so the status row reflects progress
		// without any explicit refresh call.
		for(int i=0;i<GameParameters.SCENARIO_FIGURES_SIZE;i++){
			scenario_figures[i].state=GameParameters.scenarioFigures_array[i];
			scenario_figures[i].update(dt);
			
		}
		tire.update(dt);
		for(int i=0;i<GameParameters.LEVEL_FIGURES_SIZE;i++){
			if(i!=0||GameParameters.levelFigures_array[i]!=0){
				level_figures[i].state=GameParameters.levelFigures_array[i];
				level_figures[i].update(dt);
			}
		}
		bg.update(dt);
	}
	
	/**
	 * Drawing is left entirely to MenuDrawableObject.
	 */
	public void draw(GL10 gl) {
		super.draw(gl);
	}
}
