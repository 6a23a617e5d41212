/*
 * Turns touch events into a click for an image button: a touch down inside the area arms it, and
 * the next touch up clicks it only if it is also inside.
 */
package com.zaldaren.pvnzoomfree.menu;

import android.graphics.Rect;

import com.zaldaren.pvnzoomfree.InputObject;

/**
 * An image that is pressed by a touch down inside area (screen pixels) and clicked by the touch
 * up that follows inside it. It shows frame `state`.
 */
public class Button extends Image {
	public Rect area;
	public boolean isClickable = true;

	public Button(String image, int x, int y, Rect area) {
		super(image, x, y);
		this.area = area;
	}

	public void initParameters() {
		isClicked = false;
		touchDown = false;
	}

	public void processEvent(InputObject input) {
		// A non-clickable button counts every touch as outside, so it is never armed or clicked.
		boolean inside = isClickable && area.contains(input.x0, input.y0);
		if (input.action == InputObject.ACTION_TOUCH_DOWN)
			touchDown = inside;
		else if (input.action == InputObject.ACTION_TOUCH_UP) {
			// isClicked stays set until initParameters clears it or the next touch up recomputes
			// it.
			isClicked = touchDown && inside;
			touchDown = false;
		}
	}
}
