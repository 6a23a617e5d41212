/*
 * Turns the player's drag into a launch velocity, then watches the launched body until the turn is
 * over. One static instance is driven each frame by update, which reads Level's phase flags. While
 * onLaunch is set, the seated pandaSetup sprite follows the finger. Once onSetUp is set, the
 * physical panda is created. While onFly is set, the flight is timed. getSpeed must run before the
 * launch, because launch uses the speedX and speedY that getSpeed stores.
 */
package com.zaldaren.pvnzoomfree;

import android.graphics.Point;

import com.zaldaren.pvnzoomfree.obstacles.Landscape;
import com.zaldaren.pvnzoomfree.pandas.Panda;

/**
 * The launcher and the shot cycle. A grab near touch_position (GameControl sets Level.onLaunch) lets the
 * panda be pulled back, at most MAX_PULL_PER_RAD x playerRad px; the release (onSetUp) shoots it the
 * other way at MAX_SPEED m/s x pull / max pull. A shot ends when the panda has been slow for SETTLE ms,
 * has left the level or has flown FLIGHT_LIMIT ms; then the next panda is set up.
 */
public class Launcher {
	public static final float MAX_SPEED = 22f;
	public static final float MAX_PULL_PER_RAD = 12f;
	public static final float SLOW = 0.3f; // m/s
	public static final long SETTLE = 1000, FLIGHT_LIMIT = 15000;

	/**
	 * The instance the static update drives; whichever Launcher is stored here is the one whose
	 * pull and speed a shot uses.
	 */
	public static Launcher launcher = new Launcher();
	/**
	 * Where the finger was released, in screen pixels; getSpeed reads it.
	 */
	public static Point previous_touch_position = new Point();

	/**
	 * The seat in level pixels. The pull is measured from here, and the panda is placed at the
	 * seat plus the pull.
	 */
	public Point touch_position = new Point();
	public float speedX, speedY;
	/**
	 * Pull in level pixels with y down, already capped; the launch speed points the opposite way.
	 */
	private int pullX, pullY;
	/**
	 * Milliseconds of the current flight, and of the unbroken run of slow frames within it.
	 */
	private long flightTime, slowTime;

	public Launcher() {
	}

	/**
	 * The launcher standing on the ground with its panda seat at (x, y).
	 */
	public Launcher(int x, int y) {
		touch_position.set(x, y);
		GameObject post = new GameObject();
		post.loadImage("launcher");
		// The post reaches from the bottom of the seated panda down to the ground, e.g. with the
		// seat 100 px above groundTop it is 100 - RADIUS px tall. The minimum of 1 px keeps the
		// size valid for a seat at or below the ground.
		post.setSize(16, Math.max(Landscape.groundTop() - y - Panda.RADIUS, 1));
		// 8 is half of the 16 px width, which centres the post under x.
		post.position.set(x - 8, y + Panda.RADIUS);
		post.setDrawLayer(4.5f);
	}

	public void reset() {
		speedX = speedY = 0;
		pullX = pullY = 0;
	}

	private float maxPull() {
		// Scales with the level's player radius, e.g. a playerRad of 20 gives 240 px.
		return MAX_PULL_PER_RAD * Box2d.level.playerRad;
	}

	/**
	 * The pull to the screen point (x, y), capped at the maximum.
	 */
	private void pullTo(int x, int y) {
		// Screen to level pixels: x is scaled and shifted by the camera's horizontal position. y
		// is measured up from the bottom of the screen and scaled by currentYPosition, so the
		// bottom edge (y = mHeight) stays at mHeight.
		float wx = x * Camera.scale + Camera.currentPosition * Game.GLunit_in_px;
		float wy = Game.mHeight - (Game.mHeight - y) * Camera.currentYPosition;
		float dx = wx - touch_position.x, dy = wy - touch_position.y;
		float d = (float) Math.sqrt(dx * dx + dy * dy), max = maxPull();
		// Capping keeps the direction and shortens the length: with a max of 240 and a drag of
		// (300, 400), d is 500 and the pull becomes (144, 192).
		if (d > max) {
			dx *= max / d;
			dy *= max / d;
		}
		pullX = (int) dx;
		// the seated panda stays above the ground (inside it, it would touch it at once)
		pullY = (int) Math.min(dy, Landscape.groundTop() - Panda.RADIUS - touch_position.y);
	}

	/**
	 * The shot's velocity from the release point previous_touch_position; returns its size in m/s.
	 */
	public float getSpeed() {
		pullTo(previous_touch_position.x, previous_touch_position.y);
		// Speed grows linearly with the pull: a full pull gives MAX_SPEED, and half of the max
		// pull gives 11 m/s. The minus sign shoots away from the pull, and no pull gives no speed.
		speedX = -pullX * MAX_SPEED / maxPull();
		speedY = -pullY * MAX_SPEED / maxPull();
		return (float) Math.sqrt(speedX * speedX + speedY * speedY);
	}

	public static void update(long dt) {
		pandaSetup.update(dt);
		Launcher l = launcher;
		// During the drag the seated sprite follows the finger every frame; its position is its
		// top-left corner, hence the minus RADIUS.
		if (Level.onLaunch && pandaSetup.sprite != null && !pandaSetup.settingUp) {
			l.pullTo(GameControl.RawX, GameControl.RawY);
			pandaSetup.sprite.position.set(l.touch_position.x + l.pullX - Panda.RADIUS,
					l.touch_position.y + l.pullY - Panda.RADIUS);
		}
		// Launch and flight never happen in the same frame; launch sets onFly, so flight timing
		// starts on the next frame.
		if (Level.onSetUp && !pandaSetup.settingUp && pandaSetup.type != null)
			l.launch();
		else if (Level.onFly)
			l.fly(dt);
	}

	private void launch() {
		// The body starts at the seat plus the pull, where the sprite was drawn, with the velocity
		// getSpeed left in speedX and speedY.
		Panda panda = Panda.createPanda(pandaSetup.type, touch_position.x + pullX, touch_position.y + pullY, speedX, speedY);
		Level.removeDrawableObject(pandaSetup.sprite);
		pandaSetup.sprite = null;
		pandaSetup.type = null;
		// playerObjectIndex is how fly, PandaSeeker and TraceEffect find the flying body; each
		// launch spends one life.
		Box2d.level.playerObjectIndex = panda.box2dId;
		Box2d.level.lives--;
		Level.onSetUp = false;
		Level.onShot = true;
		Level.onFly = true;
		flightTime = slowTime = 0;
	}

	private void fly(long dt) {
		int id = Box2d.level.playerObjectIndex;
		// -1 means there is no body to watch, either before a launch or after the shot has ended.
		if (id == -1)
			return;
		flightTime += dt;
		float vx = Box2d.getVelX(id), vy = Box2d.getVelY(id);
		// Only consecutive slow frames count, and any faster frame resets the count, so a bounce
		// restarts the wait. Squared speeds are compared to avoid a square root.
		slowTime = vx * vx + vy * vy < SLOW * SLOW ? slowTime + dt : 0;
		float x = Box2d.getX(id) * 100, y = Box2d.getY(id) * 100;
		// In level pixels: the shot ends when the body is more than 500 px past either side or
		// below the screen height. There is no limit above.
		boolean out = x < -500 || x > Level.levelSize + 500 || y > Game.mHeight + 500;
		if (slowTime < SETTLE && !out && flightTime < FLIGHT_LIMIT)
			return;
		// the shot is over: its pandas leave
		for (PhysicalGameObject o : Box2d.level.physicalGameObjects)
			if (o != null && o.typeDinamicalObjects == TypeDinamicalObjects.PANDA)
				o.removeFromWorld();
		Box2d.level.playerObjectIndex = -1;
		Level.onFly = false;
		Level.onShot = false;
		if (Box2d.level.lives > 0) {
			// lives was decremented at launch. With three pandas, after the first shot lives is 2,
			// and get(1) is the second panda in shooting order.
			WaitingPanda next = Box2d.level.wPandas.get(Box2d.level.lives - 1);
			pandaSetup.createPandaSetup(next, Box2d.level.playerCoord.x, Box2d.level.playerCoord.y);
			Level.removeDrawableObject(next);
			// The slot is set to null instead of removed, so later indices in gameObjects stay
			// valid; Level.update skips null slots.
			int i = Box2d.level.gameObjects.indexOf(next);
			if (i >= 0)
				Box2d.level.gameObjects.set(i, null);
		}
	}
}
