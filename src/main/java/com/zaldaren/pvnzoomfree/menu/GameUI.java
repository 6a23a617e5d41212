/*
 * Builds and lays out the in-game overlay: a pause button plus a high-score row and a score row,
 * each a label image followed by six digit images. createMenu fills the shared static fields and
 * must run before addToItemList, processEvent or update, which read them. addToItemList picks the
 * first layout from the ad banner settings and the banner's visibility. update re-checks that
 * every frame, swaps the full labels for shortcut ones when the space beside the banner is short,
 * and repositions the rows. update then copies each digit of Score.mHighscore and Score.mScore
 * into the frame of the matching digit image, and a touch-up on pause switches the menu to the
 * pause page.
 */
package com.zaldaren.pvnzoomfree.menu;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.zaldaren.ad.AdBanner;
import com.zaldaren.pvnzoomfree.Game;
import com.zaldaren.pvnzoomfree.InputObject;
import com.zaldaren.pvnzoomfree.Level;
import com.zaldaren.pvnzoomfree.Score;
import com.zaldaren.pvnzoomfree.TextureLibrary;

import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

public class GameUI extends MenuDrawableObject{
	public final static int HIGHSCORE_FIGURES_SIZE = 6;
    public final static int SCORE_FIGURES_SIZE = 6;
	/**
	 * Draw layer given to every element this screen shows; taking them off goes through
	 * Level.removeDrawableObject instead.
	 */
	private int layer = 30;
    /**
     * Hit area of the pause button, sized to the PAUSE_BUTTON frame and anchored at the top-left
     * corner (0,0).
     */
    public static Rect pauseArea;
    public static Button pause;
    
    /**
     * Both widths stay 0 unless createMenu ran with the banner enabled; addToItemList and update
     * compare the free space beside the banner against them only in that case.
     */
    private static int width_scores_shortcut = 0;
    private static int width_scores = 0;
    
    private enum ButtonNames{ //all buttons that exist on this screen
        PAUSE
    };
    /**
     * Maps each button to its object; processEvent and update walk this map, so a new button needs
     * an entry here and a case in processEvent's switch.
     */
    public static HashMap<ButtonNames, Button> buttons;
    
    public static Image highscore_word;
    public static Image highscore_word_shortcut;
    public static Image score_word;
    public static Image score_word_shortcut;
    public static Image[] highscore_figures;
    public static Image[] score_figures;
    
    
    /**
     * FULL_* states use the long labels and SHORTCUT_* states the short ones. update swaps the
     * label images only when the state crosses between these two groups, so the state must match
     * which labels currently carry the layer.
     */
    private enum ScoresState {
    	FULL_TOP_RIGHT_WITH_AD, FULL_TOP_RIGHT, FULL_TOP_LEFT_WITH_AD, SHORTCUT_UNDER_PAUSE, SHORTCUT_TOP_LEFT_AFTER_PAUSE
    };
    
    /**
     * Null until addToItemList runs; update treats null as differing from every state and moves to
     * the chosen one without swapping labels.
     */
    private static ScoresState currentStateScores;
    
    
    /**
     * Drops the pause button, both full labels and all twelve digits from the level's drawables,
     * plus both shortcut labels when the banner is enabled, whatever layout state is current.
     */
    public void removeFromItemList(){
        Level.removeDrawableObject(pause);
        
        Level.removeDrawableObject(highscore_word);
        for (int i=0; i<HIGHSCORE_FIGURES_SIZE; i++)
       	Level.removeDrawableObject(highscore_figures[i]);
        Level.removeDrawableObject(score_word);
        for (int i=0; i<SCORE_FIGURES_SIZE; i++)
        	Level.removeDrawableObject(score_figures[i]);
        
        if (AdBanner.SHOW_BANNER_ON_GAMESCREEN && AdBanner.SHOW_ADV_GLOBAL){		        
	        Level.removeDrawableObject(highscore_word_shortcut);
	        Level.removeDrawableObject(score_word_shortcut);	
        }		        
	        
    }
    /**
     * Gives the layer to the pause button and all digits, then picks the starting layout with the
     * same tests as update and gives the layer only to the label pair that layout uses. With the
     * banner visible, free space is screen width minus banner and pause widths: 800 - 320 - 64 =
     * 416 against width_scores 230 picks FULL_TOP_LEFT_WITH_AD; 480 - 320 - 64 = 96, below a
     * shortcut width of 209, picks SHORTCUT_UNDER_PAUSE; values between the two widths pick
     * SHORTCUT_TOP_LEFT_AFTER_PAUSE.
     */
    public void addToItemList(){
        
        pause.setDrawLayer(layer);
        
        for (int i=0; i<HIGHSCORE_FIGURES_SIZE; i++)
       	 highscore_figures[i].setDrawLayer(layer);
        
        for (int i=0; i<SCORE_FIGURES_SIZE; i++)
       	 score_figures[i].setDrawLayer(layer);
        
        if (!AdBanner.SHOW_BANNER_ON_GAMESCREEN || !AdBanner.SHOW_ADV_GLOBAL){
        	highscore_word.setDrawLayer(layer);
        	score_word.setDrawLayer(layer);
        	currentStateScores = ScoresState.FULL_TOP_RIGHT;
        }
        	
        else if (AdBanner.banner_Gravity.getVisibility()==View.INVISIBLE){
        	highscore_word.setDrawLayer(layer);
        	score_word.setDrawLayer(layer);
        	currentStateScores = ScoresState.FULL_TOP_RIGHT_WITH_AD;
        }
        else if (AdBanner.banner_Gravity.getVisibility()==View.VISIBLE){
        	int remaining_place_for_banner = Game.mWidth - AdBanner.BANNER_WIDTH - TextureLibrary.frames.get("PAUSE_BUTTON").getWidth();
        		if (remaining_place_for_banner >= width_scores){
                	highscore_word.setDrawLayer(layer);
                	score_word.setDrawLayer(layer);
                	currentStateScores = ScoresState.FULL_TOP_LEFT_WITH_AD;
        		}
        		else if (remaining_place_for_banner < width_scores_shortcut){
        			highscore_word_shortcut.setDrawLayer(layer);
                	score_word_shortcut.setDrawLayer(layer);
                	currentStateScores = ScoresState.SHORTCUT_UNDER_PAUSE;
        		}
        		else{
        			Log.i("", "draw ful scores  in right sidedraw ful scores  in right sidee");
        			highscore_word_shortcut.setDrawLayer(layer);
                	score_word_shortcut.setDrawLayer(layer);
                	currentStateScores = ScoresState.SHORTCUT_TOP_LEFT_AFTER_PAUSE;
        		}     		
        }            
    }
    
    /**
     * Creates every element once, in the full top-right layout: the high-score label starts at 800
     * - (100 + 20 * 6 + 10) = 570 for a 100 px label and 20 px digits. Its digits start
     * highscoreWidth past that point and step by digitWidth. Reads Game.mWidth and TextureLibrary
     * frames, so both must be ready first; the shortcut labels and the two widths exist only when
     * the banner is enabled.
     */
    public static void createMenu(){
        pauseArea = new Rect(0, 0, TextureLibrary.frames.get("PAUSE_BUTTON").getWidth(), TextureLibrary.frames.get("PAUSE_BUTTON").getHeight());
        pause = new Button("pause_button", 0, 0, pauseArea);
        buttons = new HashMap<ButtonNames, Button>();
        
        buttons.put(ButtonNames.PAUSE, pause);
        
        int otstupForHIghScore_width = TextureLibrary.frames.get("HIGH_SCORE").getWidth() + Score.digitWidth * HIGHSCORE_FIGURES_SIZE + 10;
        int otstupForHIghScore_height = 10;
        highscore_word = new Image("HIGH_SCORE", Game.mWidth - otstupForHIghScore_width, otstupForHIghScore_height);
        highscore_figures = new Image[HIGHSCORE_FIGURES_SIZE];
        for (int i = 0; i<highscore_figures.length; i++){
        	highscore_figures[i] = new Image("digit1", Game.mWidth - otstupForHIghScore_width + Score.highscoreWidth + Score.digitWidth * i,
        			otstupForHIghScore_height);
        }
        int otstupForScore_width = TextureLibrary.frames.get("SCORE").getWidth() + Score.digitWidth * SCORE_FIGURES_SIZE + 10;
        // The score row sits under the high-score row: its top is the HIGH_SCORE frame height plus
        // that row's 10 px offset plus a 5 px gap.
        int otstupForScore_height = TextureLibrary.frames.get("HIGH_SCORE").getHeight() + otstupForHIghScore_height + 5;
        score_word = new Image("score", Game.mWidth - otstupForScore_width, otstupForScore_height);
        score_figures = new Image[SCORE_FIGURES_SIZE];
        for (int i = 0; i<score_figures.length; i++){
        	score_figures[i] = new Image("digit1",Game.mWidth - otstupForScore_width + Score.scoreWidth+ Score.digitWidth * i,
        			otstupForScore_height);
        }
        
        if (AdBanner.SHOW_BANNER_ON_GAMESCREEN && AdBanner.SHOW_ADV_GLOBAL){
		        // Shortcut labels start at (0,0); update gives them their real place.
		        highscore_word_shortcut = new Image("HIGH_SCORE_SHORTCUT", 0, 0);
		        score_word_shortcut = new Image("SCORE_SHORTCUT", 0, 0);
				// The full row steps digits by digitWidth and keeps its 10 px margin, as update places
				// it: a 100 px label with 20 px digits gives 100 + 20 * 6 + 10 = 230. Shortcut layouts
				// step digits by digitWidth - 3: a 100 px shortcut label gives 100 + 7 + 17 * 6 = 209.
				width_scores = TextureLibrary.frames.get("HIGH_SCORE").getWidth() + Score.digitWidth * HIGHSCORE_FIGURES_SIZE + 10;
				width_scores_shortcut = TextureLibrary.frames.get("HIGH_SCORE_SHORTCUT").getWidth() + 7 + (Score.digitWidth - 3) * HIGHSCORE_FIGURES_SIZE;
        }
    }
	
	
	
    @Override
    public void draw(GL10 gl) {
        super.draw(gl);
        
    }    
    
    
    /**
     * Only touch-down and touch-up are handled; other actions do nothing.
     */
    public void processEvent(InputObject input){
    	
    	if (input.action == InputObject.ACTION_TOUCH_DOWN){
    		// Before each button sees a touch-down, every button's parameters are reset; with the
    		// single PAUSE entry that is one reset followed by one call.
    		for(ButtonNames key: buttons.keySet()){
                for (ButtonNames key_: buttons.keySet()){
                	buttons.get(key_).initParameters();
                }
                buttons.get(key).processEvent(input);
    		}
    	}
    	if (input.action == InputObject.ACTION_TOUCH_UP){
            Iterator<ButtonNames> iterator = buttons.keySet().iterator();
            while(iterator.hasNext()){
                ButtonNames key = iterator.next();
                // Each button judges the release itself; the first one reporting isClicked acts
                // and the loop stops, so later buttons don't get this event.
                buttons.get(key).processEvent(input);
                if (buttons.get(key).isClicked){
                    switch (key) {
                    case PAUSE:
                    	// Switches the menu to the pause page, records it as current and flags
                    	// onUItouched, then resets the button's parameters.
                    	Menu.changeUIFromCurrentTo(MenuPagesList.PAUSEUI);
                        Menu.currentPage = MenuPagesList.PAUSEUI;
                        Menu.onUItouched = true;
                        buttons.get(key).initParameters();
                        break;                  

                    default:
                        break;
                    }
                    break;
                }
            }
    	}
    }
    
    // lays out the score labels depending on the ad banner and the free space beside it
    @Override
    public void update (long dt) {
    	
    	// No banner on this screen: the full top-right layout 10 px from the top, with the
    	// shortcut labels swapped out first if a shortcut layout was active.
    	if (!AdBanner.SHOW_BANNER_ON_GAMESCREEN || !AdBanner.SHOW_ADV_GLOBAL){
                	if (currentStateScores != ScoresState.FULL_TOP_RIGHT){
                		if (currentStateScores == ScoresState.SHORTCUT_TOP_LEFT_AFTER_PAUSE || currentStateScores == ScoresState.SHORTCUT_UNDER_PAUSE){
                			Level.removeDrawableObject(highscore_word_shortcut);
                			Level.removeDrawableObject(score_word_shortcut);
                			highscore_word.setDrawLayer(layer);
                        	score_word.setDrawLayer(layer);
                		}
                		currentStateScores = ScoresState.FULL_TOP_RIGHT;
                	}
                	int otstupForHIghScore = TextureLibrary.frames.get("HIGH_SCORE").getWidth() + Score.digitWidth * HIGHSCORE_FIGURES_SIZE + 10;
                    int otstupForHIghScore_height = 10;
                    highscore_word.position.set(Game.mWidth - otstupForHIghScore, otstupForHIghScore_height);
                    for (int i = 0; i< highscore_figures.length; i++){
                    	highscore_figures[i].position.set(Game.mWidth - otstupForHIghScore + Score.highscoreWidth + Score.digitWidth * i, otstupForHIghScore_height);
                    }
                    int otstupForScore = TextureLibrary.frames.get("SCORE").getWidth() + Score.digitWidth * SCORE_FIGURES_SIZE + 10;
                    int otstupForScore_height = TextureLibrary.frames.get("HIGH_SCORE").getHeight() + otstupForHIghScore_height + 5;
                    score_word.position.set(Game.mWidth - otstupForScore, otstupForScore_height);
                    
                    for (int i = 0; i< score_figures.length; i++){
                    	score_figures[i].position.set(Game.mWidth - otstupForScore + Score.scoreWidth + Score.digitWidth * i, otstupForScore_height);
                    }
        		
        	}
        else
        {        
        	// Hidden banner: the same full top-right rows, but starting 5 px from the top.
        	if (AdBanner.banner_Gravity.getVisibility()==View.INVISIBLE){
            	if (currentStateScores != ScoresState.FULL_TOP_RIGHT_WITH_AD){
            		if (currentStateScores == ScoresState.SHORTCUT_TOP_LEFT_AFTER_PAUSE || currentStateScores == ScoresState.SHORTCUT_UNDER_PAUSE){
            			Level.removeDrawableObject(highscore_word_shortcut);
            			Level.removeDrawableObject(score_word_shortcut);
            			highscore_word.setDrawLayer(layer);
                    	score_word.setDrawLayer(layer);
            		}
            		currentStateScores = ScoresState.FULL_TOP_RIGHT_WITH_AD;
            	}
            	int otstupForHIghScore = TextureLibrary.frames.get("HIGH_SCORE").getWidth() + Score.digitWidth * HIGHSCORE_FIGURES_SIZE + 10;
                int otstupForHIghScore_height = 5;
                highscore_word.position.set(Game.mWidth - otstupForHIghScore, otstupForHIghScore_height);
                for (int i = 0; i< highscore_figures.length; i++){
                	highscore_figures[i].position.set(Game.mWidth - otstupForHIghScore + Score.highscoreWidth + Score.digitWidth * i, otstupForHIghScore_height);
                }
                highscore_word.update(dt);
                int otstupForScore = TextureLibrary.frames.get("SCORE").getWidth() + Score.digitWidth * SCORE_FIGURES_SIZE + 10;
                int otstupForScore_height = TextureLibrary.frames.get("HIGH_SCORE").getHeight() + otstupForHIghScore_height + 5;
                score_word.position.set(Game.mWidth - otstupForScore, otstupForScore_height);
                
                for (int i = 0; i< score_figures.length; i++){
                	score_figures[i].position.set(Game.mWidth - otstupForScore + Score.scoreWidth + Score.digitWidth * i, otstupForScore_height);
                }
                
                score_word.update(dt);
        	}
        	else if (AdBanner.banner_Gravity.getVisibility()==View.VISIBLE){
        		
        		// Free width left after the banner and the pause button; the three cases below
        		// match addToItemList's, so both pick the same layout.
        		int remaining_place_for_banner = Game.mWidth - AdBanner.BANNER_WIDTH - TextureLibrary.frames.get("PAUSE_BUTTON").getWidth();

        		if (remaining_place_for_banner >= width_scores){
                    
                	if (currentStateScores != ScoresState.FULL_TOP_LEFT_WITH_AD){
                		if (currentStateScores == ScoresState.SHORTCUT_TOP_LEFT_AFTER_PAUSE || currentStateScores == ScoresState.SHORTCUT_UNDER_PAUSE){
                			Level.removeDrawableObject(highscore_word_shortcut);
                			Level.removeDrawableObject(score_word_shortcut);
                			highscore_word.setDrawLayer(layer);
                        	score_word.setDrawLayer(layer);
                		}
                		currentStateScores = ScoresState.FULL_TOP_LEFT_WITH_AD;
                	}
                	// Adding BANNER_WIDTH shifts the full row left past the banner: with the
                	// example sizes, 800 - (230 + 320) = 250 for the label.
                	int otstupForHIghScore = TextureLibrary.frames.get("HIGH_SCORE").getWidth() + Score.digitWidth * HIGHSCORE_FIGURES_SIZE + 10 + AdBanner.BANNER_WIDTH;
                    int otstupForHIghScore_height = 5;
                    highscore_word.position.set(Game.mWidth - otstupForHIghScore, otstupForHIghScore_height);
                    
                    for (int i = 0; i< highscore_figures.length; i++){
                    	highscore_figures[i].position.set(Game.mWidth - otstupForHIghScore + Score.highscoreWidth + Score.digitWidth * i, otstupForHIghScore_height);
                    }
                    
                    highscore_word.update(dt);
                    int otstupForScore = TextureLibrary.frames.get("SCORE").getWidth() + Score.digitWidth * SCORE_FIGURES_SIZE + 10 + AdBanner.BANNER_WIDTH;
                    int otstupForScore_height = TextureLibrary.frames.get("HIGH_SCORE").getHeight() + otstupForHIghScore_height + 5;
                    score_word.position.set(Game.mWidth - otstupForScore, otstupForScore_height);
                    
                    for (int i = 0; i< score_figures.length; i++){
                    	score_figures[i].position.set(Game.mWidth - otstupForScore + Score.scoreWidth + Score.digitWidth * i, otstupForScore_height);
                    }
                    
                    score_word.update(dt);
        		}
        		else if (remaining_place_for_banner < width_scores_shortcut){ 
                		if (currentStateScores != ScoresState.SHORTCUT_UNDER_PAUSE){
                			if (currentStateScores == ScoresState.FULL_TOP_LEFT_WITH_AD || currentStateScores == ScoresState.FULL_TOP_RIGHT || currentStateScores == ScoresState.FULL_TOP_RIGHT_WITH_AD){
	                			Level.removeDrawableObject(highscore_word);
	                			Level.removeDrawableObject(score_word);
	                			highscore_word_shortcut.setDrawLayer(layer);
	                        	score_word_shortcut.setDrawLayer(layer);
                			}
                			currentStateScores = ScoresState.SHORTCUT_UNDER_PAUSE;
                		}
                    	// Under the pause button, both labels are right-aligned on a shared column
                    	// at the wider shortcut label's width, and digits start at that column,
                    	// stepping by digitWidth - 3. With shortcut widths 60 and 40 the column is
                    	// 60, so the high-score label sits at x 0 and the score label at x 20.
                    	int otstup = 0;
                    	if (TextureLibrary.frames.get("HIGH_SCORE_SHORTCUT").getWidth()>TextureLibrary.frames.get("SCORE_SHORTCUT").getWidth())
                    		otstup += TextureLibrary.frames.get("HIGH_SCORE_SHORTCUT").getWidth();
                    	else
                    		otstup += TextureLibrary.frames.get("SCORE_SHORTCUT").getWidth();
                    	int otstupForHIghScore = otstup - TextureLibrary.frames.get("HIGH_SCORE_SHORTCUT").getWidth();
                        // The row top uses the PAUSE_BUTTON frame's width plus 5.
                        int otstupForHIghScore_height = TextureLibrary.frames.get("PAUSE_BUTTON").getWidth() +5;
                        highscore_word_shortcut.position.set(otstupForHIghScore, otstupForHIghScore_height);
                        highscore_word_shortcut.update(dt);
                        for (int i = 0; i< highscore_figures.length; i++){
                        	highscore_figures[i].position.set(otstup + (Score.digitWidth-3)*i, otstupForHIghScore_height);
                        }
                        int otstupForScore = otstup - TextureLibrary.frames.get("SCORE_SHORTCUT").getWidth();
                        // The score row offset uses the full HIGH_SCORE frame height, not the
                        // shortcut label's.
                        int otstupForScore_height = TextureLibrary.frames.get("HIGH_SCORE").getHeight() + otstupForHIghScore_height + 5;
                        score_word_shortcut.position.set(otstupForScore, otstupForScore_height);
                        score_word_shortcut.update(dt);
                        
                        for (int i = 0; i< score_figures.length; i++){
                        	score_figures[i].position.set(otstup + (Score.digitWidth-3)*i, otstupForScore_height);
                        }
        		}
        		else{
                	if (currentStateScores != ScoresState.SHORTCUT_TOP_LEFT_AFTER_PAUSE){
                		if (currentStateScores == ScoresState.FULL_TOP_LEFT_WITH_AD || currentStateScores == ScoresState.FULL_TOP_RIGHT || currentStateScores == ScoresState.FULL_TOP_RIGHT_WITH_AD){
                			Level.removeDrawableObject(highscore_word);
                			Level.removeDrawableObject(score_word);
                			highscore_word_shortcut.setDrawLayer(layer);
                        	score_word_shortcut.setDrawLayer(layer);
                		}
                		currentStateScores = ScoresState.SHORTCUT_TOP_LEFT_AFTER_PAUSE;
                	}
                	// The digit column starts so that BANNER_WIDTH, six narrowed digits and 5 px
                	// fit to its right: 800 - (320 + 17 * 6 + 5) = 373 with 20 px digits, and each
                	// label ends at that column.
                	int otstup = Game.mWidth - (AdBanner.BANNER_WIDTH + (Score.digitWidth - 3)*6+5);
                	int otstupForHIghScore = otstup - TextureLibrary.frames.get("HIGH_SCORE_SHORTCUT").getWidth();
                    int otstupForHIghScore_height = 5;
                    highscore_word_shortcut.position.set(otstupForHIghScore, otstupForHIghScore_height);
                    highscore_word_shortcut.update(dt);
                    for (int i = 0; i< highscore_figures.length; i++){
                    	highscore_figures[i].position.set(otstup + (Score.digitWidth-3)*i, otstupForHIghScore_height);
                    }
                    int otstupForScore = otstup - TextureLibrary.frames.get("SCORE_SHORTCUT").getWidth();
                    int otstupForScore_height = TextureLibrary.frames.get("HIGH_SCORE").getHeight() + otstupForHIghScore_height + 5;
                    score_word_shortcut.position.set(otstupForScore, otstupForScore_height);
                    score_word_shortcut.update(dt);
                    
                    for (int i = 0; i< score_figures.length; i++){
                    	score_figures[i].position.set(otstup + (Score.digitWidth-3)*i, otstupForScore_height);
                    }
        		}        			
        	}
        }
        
        // Buttons update every frame, whatever the layout.
        for(ButtonNames key: buttons.keySet()){
            buttons.get(key).update(dt);
        }
        
        // Each digit image shows the frame indexed by the matching entry of Score.mHighscore, so
        // that array needs at least six entries usable as frame indexes.
        for (int i = 0; i<highscore_figures.length; i++){
        	highscore_figures[i].state = Score.mHighscore[i];
        	highscore_figures[i].update(dt);
        }
        
        // Same for the score row, from Score.mScore.
        for (int i = 0; i<score_figures.length; i++){
        	score_figures[i].state = Score.mScore[i];
        	score_figures[i].update(dt);
        }
    }
}
