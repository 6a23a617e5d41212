/*
 * The screens Menu can show, which Menu switches on to pick one.
 */
package com.zaldaren.pvnzoomfree.menu;

public enum MenuPagesList
{
	GAMEUI,
	PAUSEUI,
	ENDLEVELUI,
}
