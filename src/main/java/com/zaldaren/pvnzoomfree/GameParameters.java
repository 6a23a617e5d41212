/*
 * Keeps the static scenario and level selection and saves it in a private preferences file.
 * loadScenarios builds the scenario list once through XMLScenarioRW.
 * loadCurrentScenarioFromPreferences restores the saved indices and picks currentScenario, so the
 * list must be loaded first. init splits the 1-based level and scenario numbers into zero-padded
 * digit arrays. The preference getters and setters open the file lazily on first use.
 */
package com.zaldaren.pvnzoomfree;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldaren.pvnzoomfree.activities.MainMenuScreen;

import java.util.ArrayList;

public class GameParameters {
	public static int scenarios_size = 0;
	public static int indexCurrentScenario = 0;
	public static boolean count_scenarios_on_apk_more = false;
	public static boolean next_scenarios_from_apk_was_opened = false;
	public static int count_scenarios_on_phone_on_start = 0;
	/**
	 * −1 means no scenario is recorded as loaded.
	 */
	public static int indexLoadedScenario = -1;
	public static boolean isLoadedScenarioBacks = false;
	public static String currentLevelStr;
	public static int indexCurrentLevel = 0;
	public static int lastEndedLevelInt = -1;
	public static ArrayList<Scenario> scenarios;
	public static Scenario currentScenario;
    public static int LEVEL_FIGURES_SIZE = 2; 
	public static int[] levelFigures_array;
	public static int SCENARIO_FIGURES_SIZE = 1; 
	public static int[] scenarioFigures_array;
	public static int scenarioFigures_count = 0;
	
	private final static String SCENARIO_VALUES_FILENAME = "scenario_values";
	private static SharedPreferences scenarioPreferences_settings = null;
	private static SharedPreferences.Editor scenarioPreferences_editor = null;

	public static void checkIndexScenario(){
		// When isLoadedScenarioBacks is set for a scenario other than the current one, a
		// MemoryGarbageCollector task runs and both markers are reset.
		if ((isLoadedScenarioBacks) && (indexCurrentScenario != indexLoadedScenario)){
			MainMenuScreen.gmc = new MemoryGarbageCollector();
			MainMenuScreen.gmc.execute();
			isLoadedScenarioBacks = false;
			indexLoadedScenario = -1;
		}
	}
	
	public static void initScenarioPreferences(Context context){
		scenarioPreferences_settings = context.getSharedPreferences(SCENARIO_VALUES_FILENAME, Context.MODE_PRIVATE);
		scenarioPreferences_editor = scenarioPreferences_settings.edit();
	}

	public static void setCurrentScenarioInPreferences(Context context){
		// Opens the preferences on first use. commit writes synchronously, so the saved index is
		// stored before this returns.
		if (scenarioPreferences_editor == null) initScenarioPreferences(context);
		scenarioPreferences_editor.putInt("indexCurrentScenario", indexCurrentScenario);
		scenarioPreferences_editor.commit();
	}

	public static void setCurrentLevelInPreferences(Context context){
		if (scenarioPreferences_editor == null) initScenarioPreferences(context);
		scenarioPreferences_editor.putInt("indexCurrentLevel",indexCurrentLevel);
		scenarioPreferences_editor.commit();
	}
	
	public static int getIndexCurrentScenarioFromPreferences(Context context){
		if (scenarioPreferences_editor == null) initScenarioPreferences(context);
		// Returns 0 when nothing has been saved yet, which selects the first scenario.
		return scenarioPreferences_settings.getInt("indexCurrentScenario",0);
	}

	public static int getIndexCurrentLevelFromPreferences(Context context){
		if (scenarioPreferences_editor == null) initScenarioPreferences(context);
		return scenarioPreferences_settings.getInt("indexCurrentLevel",0);
	}

	public static void loadCurrentScenarioFromPreferences(Context context){
		indexCurrentScenario =  getIndexCurrentScenarioFromPreferences(context);
		indexCurrentLevel = getIndexCurrentLevelFromPreferences(context);
		// The level string is 1-based, so index 0 is stored as "1".
		currentLevelStr = String.valueOf(indexCurrentLevel + 1);
		// Requires scenarios to be loaded and the saved index to fall within the list.
		currentScenario = scenarios.get(indexCurrentScenario);
	}
	
	public static void initParameters(){ 
		scenarios_size = 0;
		indexCurrentScenario = 0;
		count_scenarios_on_apk_more = false;
		next_scenarios_from_apk_was_opened = false;
		count_scenarios_on_phone_on_start = 0;
		indexLoadedScenario = -1;
		isLoadedScenarioBacks = false;
		currentLevelStr = "1";
		indexCurrentLevel = 0;
		lastEndedLevelInt = -1;
		
	}
	
	public static void init(){
		// Counts the digits of countLevels. For example, 25 gives 25/10 > 0, so rang becomes 2;
		// then 25/100 = 0 stops the loop. Any count from 0 to 9 keeps rang at 1.
		int count = currentScenario.countLevels;
		int rang = 1;
		int rang_10 = 10;
		while (count/rang_10 > 0){
			rang++;
			rang_10 = rang_10*10;
		}
		LEVEL_FIGURES_SIZE = rang;
		levelFigures_array = new int[LEVEL_FIGURES_SIZE];
		long sc = indexCurrentLevel+1;
		int index;
        // Writes the digits of the 1-based level number, most significant first and zero-padded to
        // the width. For example, index 6 with 25 levels gives 7 → [0, 7]. A number wider than the
        // array puts the excess in the first entry, so 12 with width 1 gives [12].
        for (int k=LEVEL_FIGURES_SIZE; k>0; k--){
           	index  = (int)(sc / Math.pow(10, k-1));
           	sc = (long)(sc - index * Math.pow(10, k-1));
           	levelFigures_array[LEVEL_FIGURES_SIZE-k] = index;
        }

		// Same digit split for the 1-based scenario number, with the width taken from
		// scenarios_size.
		count = scenarios_size;
		rang = 1;
		rang_10 = 10;
		while (count/rang_10 > 0){
			rang++;
			rang_10 = rang_10*10;
		}
		SCENARIO_FIGURES_SIZE = rang;
		scenarioFigures_array = new int[SCENARIO_FIGURES_SIZE];
		sc = indexCurrentScenario+1;
        for (int k=SCENARIO_FIGURES_SIZE; k>0; k--){
           	index  = (int)(sc / Math.pow(10, k-1));
           	sc = (long)(sc - index * Math.pow(10, k-1));
           	scenarioFigures_array[SCENARIO_FIGURES_SIZE-k] = index;
        }		

	}
	
	public static void loadScenarios(Context context){
		// Only the first call loads; later calls keep the existing list and indices.
		if (scenarios == null){
			initParameters();
			scenarios = new ArrayList<Scenario>();
			XMLScenarioRW.readScenarios(context);
			// The loop relies on scenarios_size matching the list that readScenarios filled. Each
			// scenario gets a fresh levels list before readScenarioReserved is called with it.
			for (int i=0; i<scenarios_size; i++){
				scenarios.get(i).levels = new ArrayList<>();
				XMLScenarioRW.readScenarioReserved(context, scenarios.get(i));
			}
		}
	}

}
