/*
 * Lists the dialog kinds QUIT, MEMORY and AD as enum constants.
 */
package com.zaldaren.pvnzoomfree.activities;

public enum DialogType {
	QUIT,
	MEMORY,
	AD
}
