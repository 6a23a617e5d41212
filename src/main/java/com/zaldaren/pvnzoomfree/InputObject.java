/*
 * Turns an Android MotionEvent into the game's own action codes and integer coordinates for the
 * first two pointers. It does this on an object that is recycled through a shared bounded queue
 * instead of being created for each event.
 */
package com.zaldaren.pvnzoomfree;

import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A pooled input event: the UI thread fills it (useEvent), GameControl reads it on the GL thread
 * and gives it back (returnToPool).
 */
public class InputObject {
	public static final int EVENT_TYPE_TOUCH = 2;
	public static final int ACTION_TOUCH_DOWN = 3;
	public static final int ACTION_TOUCH_MOVE = 4;
	public static final int ACTION_TOUCH_UP = 5;
	public static final int ACTION_POINTER_DOWN = 6;
	public static final int ACTION_TOUCH_CANCEL = 7;

	public ArrayBlockingQueue<InputObject> pool;
	public int eventType;
	public int action;
	public int x0, y0, x1, y1;
	public boolean multiTouch;

	public InputObject(ArrayBlockingQueue<InputObject> pool) {
		this.pool = pool;
	}

	/**
	 * Maps the masked action to the game codes. A second finger lifting (ACTION_POINTER_UP) counts
	 * as a plain touch-up, and any other action becomes 0. Coordinates are truncated to ints.
	 */
	public void useEvent(MotionEvent event) {
		eventType = EVENT_TYPE_TOUCH;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			action = ACTION_TOUCH_DOWN;
			break;
		case MotionEvent.ACTION_MOVE:
			action = ACTION_TOUCH_MOVE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			action = ACTION_TOUCH_UP;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			action = ACTION_POINTER_DOWN;
			break;
		case MotionEvent.ACTION_CANCEL:
			action = ACTION_TOUCH_CANCEL;
			break;
		default:
			action = 0;
		}
		x0 = (int) event.getX(0);
		y0 = (int) event.getY(0);
		multiTouch = event.getPointerCount() > 1;
		// x1 and y1 are written only when a second pointer exists, so with one finger they keep
		// the previous event's values; check multiTouch before reading them.
		if (multiTouch) {
			x1 = (int) event.getX(1);
			y1 = (int) event.getY(1);
		}
	}

	/**
	 * ArrayBlockingQueue.add throws IllegalStateException when the queue is full, so each object
	 * must go back only once per use.
	 */
	public void returnToPool() {
		pool.add(this);
	}
}
