/*
 * Carries touch input from the thread that produces events to the thread that processes them, and
 * turns each touch into game and camera changes. feedInput adds events to a bounded queue, and
 * processInput drains it under a mutex, dispatching each event and returning it to its pool. While
 * a tutorial is showing, touches only dismiss its images. Otherwise the menu sees each event
 * first; only when it did not take the touch do down, move, up, second-finger-down and cancel
 * drive launching, scrolling and pinch zoom. Results are shared through static flags on Level and
 * Camera and through RawX and RawY.
 */
package com.zaldaren.pvnzoomfree;

import android.util.FloatMath;
import android.util.Log;

import com.zaldaren.pvnzoomfree.menu.Menu;
import com.zaldaren.pvnzoomfree.menu.MenuDrawableObject;

import java.util.concurrent.ArrayBlockingQueue;

public class GameControl {
	public static int RawX = 0;
	public static int RawY = 0;

	/**
	 * Holds at most 30 events; once full, put in feedInput waits until processInput drains the
	 * queue.
	 */
	private ArrayBlockingQueue<InputObject> mInputQueue = new ArrayBlockingQueue<InputObject>(
			30);
	private Object inputQueueMutex = new Object();

	/**
	 * Pinch state recorded at second-finger-down: oldDist is the finger spacing then, startZoom is
	 * the scale then, previouszoom is the last applied scale, and oldscale is set to 1.
	 */
	private float oldDist, oldscale, startZoom, previouszoom;
	/**
	 * The most the scale can change in a single move event.
	 */
	private static final float zoom_step = 0.3f;

	/**
	 * Add event to the temporary copy.
	 * 
	 * @param input
	 *            Input event
	 */
	public void feedInput(InputObject input) {
		// The queue is thread-safe, so put waits for processInput without holding its mutex.
		try {
			mInputQueue.put(input);
		} catch (InterruptedException e) {
			Log.e("TAG", e.getMessage(), e);
		}
	}

	/**
	 * Process events in temporary copy
	 */
	public void processInput() {
		// Drains the whole queue. take cannot block here, because the queue is non-empty and only
		// this side takes from it.
		synchronized (inputQueueMutex) {
			ArrayBlockingQueue<InputObject> queue = mInputQueue;
			while (!queue.isEmpty()) {
				try {
					InputObject input = queue.take();
					// Events of type 1 go to key handling and touch events to motion handling; any
					// other type is only returned to the pool.
					if (input.eventType == 1) { // key event
						processKeyEvent(input);
					} else if (input.eventType == InputObject.EVENT_TYPE_TOUCH) { // motion event
						processMotionEvent(input);
					}
					// The object goes back to its pool after handling, so it must not be kept past
					// this point.
					input.returnToPool();
				} catch (InterruptedException e) {
					Log.e("TAG", e.getMessage(), e);
				}
			}
		}
	}

	private void processKeyEvent(InputObject input) {
	}

	private void processMotionEvent(InputObject input) {
		// While tutorial images are shown, each touch down removes the top image and frees its
		// texture; all other input is ignored. The touch that removes the last image is recorded
		// as the touch position.
		if (Level.onTutorial == true) {
			if (input.action == InputObject.ACTION_TOUCH_DOWN) {
				// Takes the last-added image, which loadLevel gave the highest draw layer.
				int tutorialIndex = Level.tutorial.size() - 1;
				MenuDrawableObject tutorial = Level.tutorial
						.get(tutorialIndex);
				Level.removeDrawableObject(tutorial);
				// The texture cache is keyed by the upper-cased image name.
				TextureLibrary.frames.remove(tutorial.imageName.toUpperCase());
				tutorial.frames[0].tex_id.reset();

				Level.tutorial.remove(tutorialIndex);
				if (Level.tutorial.size() == 0) {
					RawX = input.x0;
					RawY = input.y0;
					Camera.tick = 0;
					Level.onTutorial = false;
				}
			}
		} else {

			// only processed if UI element hasn't been touched
			// menu UI
			Menu.processEvent(input);
			if (Menu.onUItouched == false)

			{
				if (input.action == InputObject.ACTION_TOUCH_DOWN) {

					RawX = input.x0;
					RawY = input.y0;


					if (Level.onLevelStart) {
						Level.onLevelStart = false;
					}
					if (Camera.isScrolling)
						Camera.isScrolling = false;
					
					if (!Level.onFly && Camera.isFollowing)
						Camera.isFollowing = false;
					
					if (Camera.canScrollStart && (!Level.onWin || !Level.onLost))
						Camera.canScrollStart = false;
				
					// start panda on launcher
					if (Box2d.level.lives > 0 && !Level.onFly
								&& !pandaSetup.settingUp
								&& !Level.onShot && !Level.onSetUp && !Level.onCharge) {
						
						Log.i("launch radius",""+(Box2d.level.playerRad * 9
										* (1 + 2.0f * (Camera.scale - 1) / (Camera.maxScale - 1))));

							// The touch only grabs the launcher if it falls within a circle of
							// radius 63 × (1 + 2(scale − 1)/(maxScale − 1)). That is 63 at scale
							// 1, 126 halfway and 189 at maxScale. The touch x is multiplied by the
							// scale and y is mapped through currentYPosition.
							if (BaseObject.inCircle(
									Launcher.launcher.touch_position.x,
									Launcher.launcher.touch_position.y, RawX
											* Camera.scale, Game.mHeight
											- (Game.mHeight - RawY)
											* Camera.currentYPosition,
									63.0f
													* (1 + 2.0f * (Camera.scale - 1) / (Camera.maxScale - 1)),
									Camera.currentPosition * Game.GLunit_in_px, 0)) {
								Launcher.launcher.reset();
								Game.collisionSystem.reset();
								Level.onLaunch = true;
							}
						
						}

					
				}

				if (input.action == InputObject.ACTION_TOUCH_MOVE) {
					if (!Level.onLaunch && !Level.onFly && !Level.onWin && !Level.onLost && !Camera.zoom) {
						// The camera scrolls only when no launch, flight, win, loss or zoom is in
						// progress.
						Game.camera
								.scrollBackgroundX(input.x0, RawX);
					} else if (Level.onLaunch) {
						// During a launch drag, RawX and RawY follow the finger for the launcher.
						RawX = input.x0;
						RawY = input.y0;

					}
					if (Camera.zoom && input.multiTouch){
						float newDist = spacing(input);
							
		
						// Finger spacings of 10 pixels or less are ignored.
						if (newDist > 10f) {
							float scale = newDist / oldDist;
								
								
							// Acts only when the spread differs from the start spread by more than
							// 3%. The target is startZoom + (oldDist − newDist) × 3 /
							// GLunit_in_px, so spreading the fingers lowers the scale. Each event
							// moves the scale at most zoom_step toward the target and snaps to it
							// on overshoot. For example, startZoom 1.5, oldDist 200, newDist 150
							// and GLunit_in_px 100 give a target of 3.0, and the scale moves 1.5 →
							// 1.8.
							if (Math.abs(oldscale - scale) > 0.03) {
								if (Camera.scale < startZoom + (oldDist - newDist)* 3 / Game.GLunit_in_px - 0.05f){
										Camera.scale += zoom_step;
										if (Camera.scale > startZoom + (oldDist - newDist)* 3 / Game.GLunit_in_px)
											Camera.scale = startZoom + (oldDist - newDist)* 3 / Game.GLunit_in_px;
									} else if (Camera.scale > startZoom + (oldDist - newDist)* 3 / Game.GLunit_in_px + 0.05f){
										Camera.scale -= zoom_step;
										if (Camera.scale < startZoom + (oldDist - newDist)* 3 / Game.GLunit_in_px)
											Camera.scale = startZoom + (oldDist - newDist)* 3 / Game.GLunit_in_px;
									}
									if (Camera.scale > Camera.maxScale){
										Camera.scale = Camera.maxScale;
									} else if (Camera.scale < Camera.min_game_scale)
										Camera.scale = Camera.min_game_scale;
									
									// After a zoom-in of more than 0.05, the camera shifts toward
									// the pinch midpoint by (m/width − 0.5) × 5. A midpoint at 0.8
									// of the width gives +1.5, and one at 0.2 gives −1.5. A
									// zoom-out instead shifts it left in proportion to how far the
									// scale is toward maxScale.
									if (previouszoom > Camera.scale + 0.05f){
										if (midPoint(input)/Game.mWidth > 0.5f){
											Camera.currentPosition += (midPoint(input)/Game.mWidth - 0.5f)*5;
										} else {
											if (midPoint(input)/Game.mWidth < 0.5f){
												Camera.currentPosition -= (1 - midPoint(input)/Game.mWidth - 0.5f)*5;
												
											} 
										}
									} else if (previouszoom < Camera.scale) {
										Camera.currentPosition -= (Camera.scale - 1)/(Camera.maxScale - 1)*Camera.MAX_LEFT_BORDER;
									}
									
									previouszoom = Camera.scale;
									// During a launch, the camera position is pinned to 0.
									if (Level.onLaunch)
										Camera.currentPosition =0;
							}
						}
					}
				}
				
				if (input.action == InputObject.ACTION_TOUCH_UP) {
						// Lifting a finger mid-flight triggers the player object's ability;
						// playerObjectIndex −1 means there is none.
						if (Level.onFly
								&& Box2d.level.playerObjectIndex != -1) {
							Box2d.level.physicalGameObjects
									.get(Box2d.level.playerObjectIndex)
									.ability();
						}
						// if have not used player launch before
						if (Level.onLaunch) {
							Launcher.previous_touch_position.set(input.x0, input.y0);
							Level.onLaunch = false;
							Launcher.launcher.getSpeed();
							Level.onSetUp = true;
							Camera.isScrollingStart = false;
						}
						Camera.zoom = false;
				}

				if (input.action == InputObject.ACTION_POINTER_DOWN) {
					// A pinch starts only when the two fingers are more than 10 pixels apart.
					oldDist = spacing(input);
					if (Camera.isScrolling)
						Camera.isScrolling = false;
					if (oldDist > 10f) {
						oldscale = 1f;
						startZoom = Camera.scale;
						previouszoom = Camera.scale;
						Camera.zoom = true;
					}
				}
				
				if (input.action == InputObject.ACTION_TOUCH_CANCEL){
					Camera.zoom = false;
					// RawX −1 marks that no touch position is held after a cancel.
					RawX = -1;
				}
			}

		}
	}

	private float spacing(InputObject input) {
		float x = input.x0 - input.x1;
		float y = input.y0 - input.y1;
		// Straight-line distance between the two pointers.
		return FloatMath.sqrt(x * x + y * y);
	}

	private float midPoint(InputObject input){
		// Horizontal centre of the two pointers; for example, x0 300 and x1 500 give 400.
		return Math.abs(input.x0 + input.x1)/2;
	}

}
