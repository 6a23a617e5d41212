/*
 * Squared distances are compared, so no square root is needed and the boundary counts as inside.
 * Centre (0,0), point (3,4) and r 5 give 25 <= 25, which is true.
 */
package com.zaldaren.pvnzoomfree;

public class BaseObject {
	/**
	 * True when the point (x + dx, y + dy) lies within r of (cx, cy).
	 */
	public static boolean inCircle(float cx, float cy, float x, float y, float r, float dx, float dy) {
		float ex = x + dx - cx, ey = y + dy - cy;
		return ex * ex + ey * ey <= r * r;
	}
}
