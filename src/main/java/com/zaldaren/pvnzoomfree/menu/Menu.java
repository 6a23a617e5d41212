/*
 * Keeps one shared instance each of the game, pause and end-of-level screens, and sends input,
 * per-frame updates and ad banner messages to whichever screen currentPage names. createMenu must
 * run first, because it builds the instances that the other methods use, and it ends by resetting
 * to the game screen. Switching screens changes which screen's items are in the item list and sets
 * onUItouched to false for the game screen and true for the other two.
 */
package com.zaldaren.pvnzoomfree.menu;

import com.zaldaren.ad.AdBanner;
import com.zaldaren.pvnzoomfree.DrawableObjects;
import com.zaldaren.pvnzoomfree.InputObject;

import java.util.TreeSet;

import javax.microedition.khronos.opengles.GL10;

public class Menu extends MenuDrawableObject
{
	/**
	 * The page that processEvent and update switch on; initParameters sets it back to GAMEUI.
	 */
	public static MenuPagesList currentPage = MenuPagesList.GAMEUI;
	public static GameUI gameUI;
	public static PauseUI pauseUI;
	public static EndLevelUI endLevelUI;
	public static boolean onUItouched = false;
	public static TreeSet<DrawableObjects> item_list_copy = new TreeSet<DrawableObjects>();
	public static boolean isreset = false;
	public static boolean isAddedInItemList = false;

	public Menu()
	{}

	/**
	 * Removes the current screen's items first, then adds nextUI's; currentPage itself is not
	 * assigned here.
	 */
	public static void changeUIFromCurrentTo(MenuPagesList nextUI)
	{
		switch (Menu.currentPage) {
			case GAMEUI:
				gameUI.removeFromItemList();
				break;
			case PAUSEUI:
				pauseUI.removeFromItemList();
				break;
			case ENDLEVELUI:
				endLevelUI.removeFromItemList();
				break;
		}
		switch (nextUI) {
			case GAMEUI:
				gameUI.addToItemList();
				Menu.onUItouched = false;
				break;
			case PAUSEUI:
				pauseUI.addToItemList();
				Menu.onUItouched = true;
				break;
			case ENDLEVELUI:
				endLevelUI.addToItemList();
				Menu.onUItouched = true;
				break;
		}
	}

	public static void createMenu()
	{
		gameUI = new GameUI();
		pauseUI = new PauseUI();
		endLevelUI = new EndLevelUI();
		GameUI.createMenu();
		PauseUI.createMenu();
		EndLevelUI.createMenu();
		// Must come after the constructors above, because it calls methods on all three instances.
		initParameters();
	}

	public static void initParameters()
	{
		onUItouched = false;
		currentPage = MenuPagesList.GAMEUI;
		// Removing all three screens before adding the game screen makes the reset the same
		// whichever page was showing.
		gameUI.removeFromItemList();
		pauseUI.removeFromItemList();
		endLevelUI.removeFromItemList();
		gameUI.addToItemList();
		isAddedInItemList = true;
	}

	public static void processEvent(InputObject input)
	{
		switch (currentPage) {
			case GAMEUI:
				gameUI.processEvent(input);
				break;
			case PAUSEUI:
				// Pause and end-level events go to static methods, while game events go to the
				// gameUI instance.
				PauseUI.processEvent(input);
				break;
			case ENDLEVELUI:
				EndLevelUI.processEvent(input);
				break;
			default:
				break;
		}
	}

	public void draw(GL10 gl)
	{
		super.draw(gl);
	}

	public void update(long dt)
	{
		switch (currentPage) {
			case GAMEUI:
				// A banner message is sent every frame before the screen updates; with either flag
				// off, the banner is disabled instead.
				if (AdBanner.SHOW_BANNER_ON_GAMESCREEN
						&& AdBanner.SHOW_ADV_GLOBAL)
				{
					AdBanner.handler.sendEmptyMessage(3);
				}
				else
				{
					AdBanner.handler.sendEmptyMessage(AdBanner.MessageAd.DISABLE_BANNER);
				}

				gameUI.update(dt);
				break;
			case PAUSEUI:
				if (AdBanner.SHOW_BANNER_ON_GAMESCREEN
						&& AdBanner.SHOW_ADV_GLOBAL)
				{
					AdBanner.handler.sendEmptyMessage(4);
				}
				else
				{
					AdBanner.handler.sendEmptyMessage(AdBanner.MessageAd.DISABLE_BANNER);
				}
				pauseUI.update(dt);
				break;
			case ENDLEVELUI:
				if (AdBanner.SHOW_BANNER_IN_LEVEL_END_MENU
						&& AdBanner.SHOW_ADV_GLOBAL)
				{
					AdBanner.handler.sendEmptyMessage(2);
				}
				else
				{
					AdBanner.handler.sendEmptyMessage(AdBanner.MessageAd.DISABLE_BANNER);
				}

				endLevelUI.update(dt);
				break;
		}
	}
}
