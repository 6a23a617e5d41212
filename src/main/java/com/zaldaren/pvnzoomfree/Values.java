/*
 * A single static flag shared between the loading and level screens.
 */
package com.zaldaren.pvnzoomfree;

public class Values {
	// Set by LoadingScreen when it starts the game screen; SelectLevels clears it before each load.
	public static boolean startLoading = false;
}
