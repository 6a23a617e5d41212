/*
 * Holds static ad settings and state for the game and drives a positioned banner, an ad popup and
 * a startup interstitial. initializeAd stores the activity, registers interstitialHandler and
 * requests the ad configuration. interstitialHandler then records when an interstitial is ready
 * and, once the configuration arrives, reads the banner size and prepares an interstitial. The
 * game posts numbered messages to handler, which shows, hides and moves banner_Gravity and the ad
 * container. Level-restart counters and level-number tables decide when banners and interstitials
 * may appear, and a timed flag gates the popup.
 */
package com.zaldaren.ad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.pvnzoomfree.Constants;
import com.zaldaren.pvnzoomfree.GameParameters;
import com.zaldaren.pvnzoomfree.R;
import com.zaldaren.pvnzoomfree.activities.DialogType;
import com.zaldaren.pvnzoomfree.activities.MainActivity;

public class AdBanner {
	
//************************************************************ 
// ВКЛ выкл видимость баннера на экранах
public static boolean SHOW_ADV_GLOBAL = true;
public static final boolean SHOW_PONTIFLEX = true; //показывать межстраничку со стартапа игры
public static final boolean SHOW_TRANSPERA = true; //показывать межстраничку на уровнях из LEVEL_TRANSPERA
public static final int  BANNER_SHOWTIME = 20000;	    				// время показа баннеров, если ограничение включено
public static boolean showBannerInLevelsHard = false;						// показывать бомннер или нет
public static boolean banner_showtime_islimited = true;					// ограничено ли время показа баннера
public static final int NOT_SHOW_IN_PAUSE = 8000;						// не показывать в паузе
public static final int COUNT_RESTART_ON_LEVEL_FOR_SHOW_BANNER = 3;    	// после какого рестарта показать
public static final int COUNT_RESTART_ON_LEVEL_FOR_SHOW_TRANSPERA = 3;    // после какого рестарта показать
public static boolean SHOW_BANNER_ON_GAMESCREEN = false;				//показывать или нет
public static boolean SHOW_BANNER_IN_LEVEL_END_MENU = true;
public static boolean SHOW_ADPOPUP_ON_GAMESCREEN = true;

//показывать или нет попап на экранах
public static final boolean SHOW_ADV_IN_SELECT_LEVELS = true;	//Меню выбора уровней
public static final boolean SHOW_ADV_IN_MENU = true;			//Главное меню
public static final boolean SHOW_ADV_IN_GAME = true;  		//показ попап в игре
public static final boolean SHOW_ADV_IN_QUIT = true;			//Меню выгрузки
public static boolean SHOW_FULLSCREEN_AD = false;		//fullscreen_ad

//************************************************************ 

public final static String KEY_COUNT_STARTS = "count_starts_apps";
public final static String APK_SHORT_NAME = 				"pandas_vs_ninjas_android_opt";
public static final String PLATFORM = 						"android";

/**
 * Level numbers on which an interstitial may be offered, using the same numbering as
 * isCanShowTranspera: scenario times 25 plus the one-based level index.
 */
public final static int LEVELS_TRANSPERA [] = {2, 11, 21, 36, 46, 61, 71, 86, 96, 111, 121};	
// для контекста
public static Activity currentActivity;

//PopUP
public static final long ADPOPUP_DELAY = 2*60*1000;
/**
 * Start of the popup delay window; while it stays 0, the elapsed time counts from the epoch, so
 * the delay has already passed.
 */
public static long timeStartDelay = 0;
public static boolean isBannerDelaySwitchOn = true;
public static boolean needShowPopup = false;
public static boolean needRecreatePopup = false;//пересоздавать попап


/**
 * These three switches select which situation counts toward offering an interstitial on a listed
 * level: coming from level select, coming from the previous level, or reaching the fixed restart
 * count.
 */
public static boolean isShowTransperaAfterpPreviosLevel = true;
public static boolean isShowTransperaAfterpSelectLevel = true;
public static boolean isShowTransperaAfterFixedRestart = true;
public static boolean isPontiflexRegistered = false;
public static boolean fullScreenAd_canShow = false;

public static boolean showInterstitialOnStartup = false; 

/**
 * Incremented together with the banner restart counter by countRestartOnLevelAdd, and cleared
 * whenever isCanShowTranspera returns true.
 */
public static int countRestartOnLevel_forTranspera = 0;
public static boolean cameFromPreviusLevel = false;
public static boolean cameFromSelectLevel = false;

// Баннеры
public static AdHandlerLayout banner 					= null; 	//баннер основной
public static AdHandlerLayout banner_Gravity 			= null; 	// баннер с позицией
public static boolean CREATE_BANNER_FOR_SCREENS 		= true;

/**
 * Defaults until initBannerSize replaces them with the pixel sizes from the dimension resources
 * when the configuration arrives.
 */
public static int BANNER_HEIGHT = 50;
public static int BANNER_WIDTH = 320;
public static boolean needUpdate_banner_Gravity = false;
public static void setCameFromSelectLevelInTrue()
{   
	cameFromSelectLevel = true;
}
public static void setCameFromPreviusLevelInTrue()
{
	cameFromPreviusLevel = true;
}
public static boolean isCanShowTranspera(){
	Log.i("1", "iscanShowTranspera");
	boolean return_param = false;
	
	// For example, scenario 1 and level index 10 give 25 + 11 = 36, which is in the table.
	int level_number = GameParameters.indexCurrentScenario*25+(GameParameters.indexCurrentLevel + 1);
	for (int i = 0; i < LEVELS_TRANSPERA.length; i++){
		if (level_number == LEVELS_TRANSPERA[i]){
			// Any one matching situation is enough, and a match consumes both arrival flags and
			// the restart counter so the next check starts fresh. When the level matches but no
			// situation holds, the flags are kept for later.
			if ((cameFromSelectLevel && isShowTransperaAfterpSelectLevel) ||
					(cameFromPreviusLevel && isShowTransperaAfterpPreviosLevel) ||
					(isShowTransperaAfterFixedRestart && countRestartOnLevel_forTranspera == AdBanner.COUNT_RESTART_ON_LEVEL_FOR_SHOW_TRANSPERA)){
				Log.i("1", "into if");
				cameFromPreviusLevel = false;
				cameFromSelectLevel = false;
				resetCountRestartOnLevel_forTranspera();
				return true;
			}
			return_param = false;					
		}
	}
	return return_param;
}

//Инициализация размера баннера
public static void initBannerSize(int w, int h) {
	Log.i("","banner_size "+w+"x"+h);
	BANNER_WIDTH = w;
	BANNER_HEIGHT = h;
}
public static void setNeedUpdatebannerGravityInTrue(){
	needUpdate_banner_Gravity = true;
}
/**
 * Stays -1 until message 6 starts a show window, and message 1 sets it to 0.
 */
public static long bannerStartTime = -1;
	
public static int countRestartOnLevel_forBanner = 0;
public static int count_start_on_level = 0;
public static int currentLevel = -1;
/**
 * Set together with timePauseUI; messages 3 and 4 keep the banner hidden until NOT_SHOW_IN_PAUSE,
 * 8000 ms, has passed since timePauseUI, and then clear this flag.
 */
public static boolean not_show_after_pause_in_PauseUI = false;
public static long timePauseUI = 0;
public static boolean resetParamsCountRestartWhenExitFromGame = false;


/**
 * Records which layout the ad container currently has, so that messages 2, 3 and 4 rebuild the
 * layout params only on a change of screen; each of those branches leaves just its own flag true.
 */
public static boolean bannerInGameUI =  false;
public static boolean bannerInEndLevelUI = false;
public static boolean bannerInPauseUI = false;
//*******************
public static void resetRestartParametersForCurrentLevel(){
	countRestartOnLevel_forBanner = 0;
}
public static void resetCountRestartOnLevel_forBanner(){
	countRestartOnLevel_forBanner = 0;
}
public static void resetCountRestartOnLevel_forTranspera(){
	countRestartOnLevel_forTranspera = 0;
}
public static void resetParametersCountRestart(){
	resetCountRestartOnLevel_forBanner();
	resetCountRestartOnLevel_forTranspera();
}
public static void resetParamsCountRestartWhenExitFromGame(){
	// This flag starts false here, so exiting a game keeps both restart counters unless other code
	// enables it.
	if (resetParamsCountRestartWhenExitFromGame)
		AdBanner.resetParametersCountRestart();
}
/**
 * Both counters move in step, but they are reset separately: the banner counter by message 6 and
 * level changes, the interstitial counter by isCanShowTranspera.
 */
public static void countRestartOnLevelAdd(){
	countRestartOnLevel_forBanner++;
	countRestartOnLevel_forTranspera++;
}
public static void resetParameters(){
	banner_showtime_islimited = false;
}
public static void checkCurrentLevel(){
	// Only indexCurrentLevel is compared against the last value seen, and -1 at start makes the
	// first call reset the counter.
	if (currentLevel != GameParameters.indexCurrentLevel){
		resetRestartParametersForCurrentLevel();
		currentLevel = GameParameters.indexCurrentLevel;
	}
}
/**
 * Can only switch the limit on; resetParameters is the only method that turns it off. Any
 * height below BANNER_HEIGHT is enough.
 */
public static void checkLevelHeight (int y1,int y2, int y3, int y4)
{
	if (!banner_showtime_islimited)
	{
		int [] y = {y1,y2,y3,y4};
		for (int i = 0; i < y.length; i++)
			if (y[i] < BANNER_HEIGHT)
				banner_showtime_islimited = true;
	}
}
/**
 * Applies the same rule as the four-value overload to three heights. For example, with
 * BANNER_HEIGHT 50, heights 80, 40 and 120 switch the limit on because 40 is below 50.
 */
public static void checkLevelHeight (int y1,int y2, int y3)
{
	if (!banner_showtime_islimited)
	{
		int [] y = {y1,y2,y3};
		for (int i = 0; i < y.length; i++)
			if (y[i] < BANNER_HEIGHT)
				banner_showtime_islimited = true;
	}
}
/**
 * Single-height form of the same check.
 */
public static void checkLevelHeight (int y1)
{
	if (!banner_showtime_islimited)
		if (y1 < BANNER_HEIGHT)
			banner_showtime_islimited = true;
}
public static void setShowBannerInLevelsHard ()
{
	// Cleared first so that a level missing from Constants.LEVELSHARD leaves the banner off the
	// hard-level rules; the search stops at the first match.
	showBannerInLevelsHard = false;
	int levelHard = GameParameters.indexCurrentScenario*25+GameParameters.indexCurrentLevel+1;
	for (int i = 0; i < Constants.LEVELSHARD.length; i++)
	{
		if (levelHard == Constants.LEVELSHARD[i])
		{
			showBannerInLevelsHard = true;
			break;
	    }
	}	
}
//*******************

//Airpush
public static int countStartApp = 0;
public static String AIRPUSH_APPID = "YOUR_AIRPUSH_APPID"; // SET YOUR APP ID HERE before release
public static String AIRPUSH_KEY = "YOUR_AIRPUSH_KEY"; // SET YOUR KEY HERE before release
public static boolean AIRPUSH_TESTMODE = false;
public static final boolean AIRPUSH_ENABLE_PUSH = true;
public static final boolean AIRPUSH_ENABLE_ICON = true;



public static boolean preparePontiflexOnStartUp = false;
public static boolean preparePontiflexOnLevel = false;
public static boolean canShowPontiflex = false;
public static boolean canShowTranspera = false;
public static boolean startVisibleBanner = false;
public static boolean config_ready = false;



/**
 * Обработчик сообщений от AdHandler: готовность межстраничной рекламы и конфигурации.
 */
public static Handler interstitialHandler = new Handler()
{
	@Override
	public void handleMessage(Message msg) 
	{
		if (msg.what == 1) //межстраничная реклама готова к показу
		{			
			Log.i("1", "handler ad");
			fullScreenAd_canShow = true;
			
			// arg1 is read, but every value falls to the default branch, so only the ready flag
			// changes.
			switch (msg.arg1) {
			default:
				break;
			}
		}
		if (msg.what == 2)
		{
			config_ready  = true;
			// Uses currentActivity, so initializeAd must have run before the configuration message
			// arrives.
			initBannerSize(
					currentActivity.getResources()
							.getDimensionPixelSize(R.dimen.banner_layout_width),
							currentActivity.getResources()
							.getDimensionPixelSize(R.dimen.banner_layout_height));
			// the config names the interstitial networks: prepare one now
			AdHandlerData.prepareInterstitialAd(currentActivity);
		}
		
	}
};

/**
 * Обработчик иходящих сообщений от игры для скрытия показа баннеров, скрытие банером загрузчика. 
 */
public static Handler handler = new Handler() {
	// Every branch except 5, 7, 9 and the inner work of 8 touches banner_Gravity, so it must be
	// created before the game posts those codes.
	public void handleMessage(Message msg) {
		if (msg.what == 1) {

			if (AdBanner.banner_Gravity.getVisibility() == View.VISIBLE)
				AdBanner.banner_Gravity.setVisibility(View.INVISIBLE);

			AdBanner.startVisibleBanner = false;
			AdBanner.bannerStartTime = 0;
		}
		if (msg.what == 2) {

			if (AdBanner.banner_Gravity.getVisibility() == View.INVISIBLE) 			
				AdBanner.banner_Gravity.setVisibility(View.VISIBLE);

			if (!AdBanner.bannerInEndLevelUI)
			{
				// The sizes are in pixels, fixed at 320 by 50, and not taken from BANNER_WIDTH and
				// BANNER_HEIGHT; this branch docks the container at the bottom left for the
				// end-of-level screen.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						320, 50);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				MainActivity.activity.adContainer.setLayoutParams(params);
				AdBanner.bannerInEndLevelUI = true;
				AdBanner.bannerInGameUI = false;
				AdBanner.bannerInPauseUI = false;
			}
		}
		if (msg.what == 3) {
			if (AdBanner.needUpdate_banner_Gravity) {

				AdBanner.needUpdate_banner_Gravity = false;
			}
			
			// During the pause suppression window the banner is hidden on every message, and the
			// window closes on the first message after 8000 ms. Otherwise, a hidden banner is
			// shown again.
			if (AdBanner.not_show_after_pause_in_PauseUI)
			{
				if (AdBanner.banner_Gravity.getVisibility() == View.VISIBLE) 
					AdBanner.banner_Gravity.setVisibility(View.INVISIBLE);
				if (System.currentTimeMillis()-AdBanner.timePauseUI > AdBanner.NOT_SHOW_IN_PAUSE)		
					AdBanner.not_show_after_pause_in_PauseUI = false;
			}
			else if (AdBanner.banner_Gravity.getVisibility() == View.INVISIBLE) {

				AdBanner.banner_Gravity.setVisibility(View.VISIBLE);
			}
			
			// With a limited show time, the banner stays hidden until message 6 opens a new show
			// window.
			if (AdBanner.banner_showtime_islimited) 
			{			
				if (!AdBanner.startVisibleBanner && AdBanner.banner_Gravity.getVisibility() == View.VISIBLE)
					AdBanner.banner_Gravity.setVisibility(View.INVISIBLE);
			}
			
			if (!AdBanner.bannerInGameUI)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						320, 50);
				// On the game screen the container is aligned to the right edge and keeps the
				// default top position.
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				MainActivity.activity.adContainer.setLayoutParams(params);
				AdBanner.bannerInGameUI = true;
				AdBanner.bannerInEndLevelUI = false;
				AdBanner.bannerInPauseUI = false;
			}		 
		}
		
		if (msg.what == 4) 
		{
			if (AdBanner.not_show_after_pause_in_PauseUI)
			{
				if (AdBanner.banner_Gravity.getVisibility() == View.VISIBLE) 
					AdBanner.banner_Gravity.setVisibility(View.INVISIBLE);
				if (System.currentTimeMillis()-AdBanner.timePauseUI > AdBanner.NOT_SHOW_IN_PAUSE)		
					AdBanner.not_show_after_pause_in_PauseUI = false;
			}
			else if (AdBanner.banner_Gravity.getVisibility() == View.INVISIBLE) {

				AdBanner.banner_Gravity.setVisibility(View.VISIBLE);
			}
			if (!AdBanner.bannerInPauseUI)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						320, 50);
				// On the pause screen the container is centred at the top.
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				MainActivity.activity.adContainer.setLayoutParams(params);
				AdBanner.bannerInPauseUI = true;
				AdBanner.bannerInGameUI = false;
				AdBanner.bannerInEndLevelUI = false;
			}					
		}

		if (msg.what == 5) {
			MainActivity.activity.loading.setVisibility(View.INVISIBLE);
		}
		if (msg.what == 6) {
			AdBanner.setShowBannerInLevelsHard();//определяет показывать или нет на текущем уровне баннеры 
			AdBanner.checkCurrentLevel();//восстанавливает счетчик рестартов если уровень поменялся
			// On a hard level, the banner shows only on the first attempt or once the restart
			// count reaches 3; on other levels it always shows. For example, a hard level with
			// count 1 hides it, and with count 3 it shows.
			if ((AdBanner.countRestartOnLevel_forBanner >= AdBanner.COUNT_RESTART_ON_LEVEL_FOR_SHOW_BANNER ||
					AdBanner.countRestartOnLevel_forBanner == 0) && AdBanner.showBannerInLevelsHard) 
				AdBanner.banner_Gravity.setVisibility(View.VISIBLE);
			
			else if ((AdBanner.showBannerInLevelsHard == false))
				AdBanner.banner_Gravity.setVisibility(View.VISIBLE);
			else 
				AdBanner.banner_Gravity.setVisibility(View.INVISIBLE);
			
			// A show window opens only when the count is exactly 0 or 3, so a count above 3 shows
			// the banner without restarting the timer.
			if ((AdBanner.countRestartOnLevel_forBanner == 0 ||
				AdBanner.countRestartOnLevel_forBanner == AdBanner.COUNT_RESTART_ON_LEVEL_FOR_SHOW_BANNER))
			{
				AdBanner.startVisibleBanner = true;
				AdBanner.bannerStartTime = System.currentTimeMillis();
			}
			
			// Reaching the threshold wraps the counter back to 0, so the cycle of first attempt,
			// two hidden restarts, then shown repeats.
			if (AdBanner.countRestartOnLevel_forBanner >= AdBanner.COUNT_RESTART_ON_LEVEL_FOR_SHOW_BANNER)
				AdBanner.resetRestartParametersForCurrentLevel();
		}
		
		if (msg.what == 7)
		{
			Log.i("1","handler mesage AdBanner.SHOW_PONTIFLEX=true   AdBanner.fullScreenAd_canShow="+AdBanner.fullScreenAd_canShow);
			Log.i("1","handler mesage AdBanner.SHOW_PONTIFLEX=true   AdBanner.fullScreenAd_canShow="+AdBanner.fullScreenAd_canShow);
			// Needs both the ready flag from interstitialHandler and the startup request; clearing
			// showInterstitialOnStartup limits this to one display per request.
			if (AdBanner.SHOW_PONTIFLEX && AdBanner.fullScreenAd_canShow)
				if (AdBanner.showInterstitialOnStartup) 
				{
					Log.i("1","showInterstitialAd start");
					AdHandlerData.showInterstitialAd();
					AdBanner.showInterstitialOnStartup = false;
				}
			
		}
		
		if (msg.what == 8) {
			if (AdBanner.SHOW_ADV_GLOBAL) {}

		}

		// The popup codes live in MessageAd as 9 and 10, so they do not collide with the numbered
		// codes 1 to 8 above.
		if (msg.what == MessageAd.OPEN_POPUP) {
			MainActivity.activity.showDialog(DialogType.AD.ordinal());
		}

		if (msg.what == MessageAd.DISABLE_BANNER) {
			AdBanner.banner_Gravity.setVisibility(View.INVISIBLE);
		}
	}
};
public static void saveCountStartsInPreferences(SharedPreferences.Editor prefsEditor){
	// The counter is incremented in memory first, so this should follow
	// getCountStartsInPreferences, which loads and possibly wraps it. commit writes the value
	// synchronously.
	countStartApp++;		
	prefsEditor.putInt(KEY_COUNT_STARTS, countStartApp);
    prefsEditor.commit();
    Log.i("ad","save count countStartApp="+ countStartApp);
}
public static boolean getCountStartsInPreferences(SharedPreferences prefs){
	boolean return_prmtr = false;
	countStartApp = prefs.getInt(KEY_COUNT_STARTS, 0);
	Log.i("ad","get count countStartApp="+ countStartApp);
	// With saves following reads, the launches read 0 (true), then 1 and 2 (false), then 3 (true).
	// The 3 is reset to 0 in memory, so the next save writes 1 and the cycle repeats every third
	// launch.
	if (countStartApp == 0 || countStartApp == 3)
	{
		if (countStartApp == 3)
			countStartApp = 0;		
		return_prmtr = true;
	}
	else return_prmtr = false;
	
	return return_prmtr;
}

/**
 * Инициализация рекламы.
 * @param acitivity activity необходимое для работы ADHandlera
 */
public static void initializeAd(Activity acitivity){
	currentActivity = acitivity;
	// The listener is registered before the configuration is fetched, so the ready messages reach
	// interstitialHandler.
	AdHandlerData.setListener(interstitialHandler);
	AdHandlerData.fetchConfig(currentActivity, AdBanner.APK_SHORT_NAME,AdBanner.PLATFORM);
	
	// Дополнительные параметри настройки
	AdHandlerData.setBackgroundColor(Color.rgb(230,255,204));
	AdHandlerData.setTextColor(Color.BLACK );
	
	//Задание дополнительных аттрибутов
	AdHandlerData.sendZaldarenInfo(currentActivity);	
}

/**
 * Устанавливает задержку для попап.
 */
public static void setAdPopupDelay()
{	
	Log.i("111", "setAdPopupDelay");
	// Restarts the delay from now, so canShowAdPopup refuses the popup for the next ADPOPUP_DELAY,
	// two minutes.
	isBannerDelaySwitchOn = true;
	timeStartDelay = System.currentTimeMillis();
}

/**
 * Устанавливает флаг готовности к показу попап.
 */
public static void initAd()
{
	needShowPopup = true;
}

/**
 * Проверка на то, можно ли показать попап.
 * @return true, если попап готов к показу.
 */
public static boolean canShowAdPopup()
{
	boolean isReady = false;	
	if( needShowPopup )
	{
		// The request is consumed even when the delay has not yet passed, so a refused popup needs
		// another initAd call. For example, a check 60 s after setAdPopupDelay returns false,
		// while one after 130 s returns true and switches the delay off for later checks.
		needShowPopup = false;
		isReady = true;	
		if( isBannerDelaySwitchOn )
		{
			long time = System.currentTimeMillis() - timeStartDelay;
			Log.i("111", "time="+time);
			if(time > ADPOPUP_DELAY)
			{
				isBannerDelaySwitchOn = false;
				timeStartDelay = 0;
			}
			else
				isReady = false;
		}
	}		
	return isReady;	
}

// коды сообщений для handler
public static class MessageAd {
	public static int OPEN_POPUP = 9;
	public static int DISABLE_BANNER = 10;
}

}
