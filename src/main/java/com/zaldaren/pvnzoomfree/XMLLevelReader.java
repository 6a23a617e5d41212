/*
 * Parses one level's XML with a pull parser and creates its launcher, pandas, ninjas and obstacles
 * as each start tag is met, in file order. Results land in static state in Level, WindFluger,
 * Box2d.level and level_color, which readLevel resets first so nothing carries over from the last
 * level. The level tag's height fixes the vertical shift dy added to every later y, and the tops
 * of built objects go to AdBanner.checkLevelHeight. The parser field is shared by the attribute
 * helpers and readObstacle, so they always read the current tag.
 */
package com.zaldaren.pvnzoomfree;

import android.content.Context;
import android.graphics.Point;
import android.util.Xml;

import com.zaldaren.ad.AdBanner;
import com.zaldaren.pvnzoomfree.obstacles.Obstacle;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reads a level file, assets/levels/<idXml>.xml, and builds the level. Pixel coordinates, y down,
 * drawn for a screen `height` px high: y values are moved by (Game.mHeight - height) so the ground
 * stays at the bottom of the screen. Elements:
 * <level height levelSize center minCameraPosition levelHeight bronze silver gold>,
 * <color r g b a>, <wind direction force>, <launcher x y radius>, <panda type> (shooting order),
 * <obstacle type static x1 y1 .. x4 y4 [image angle]> (4 points), <obstacle type static x1 y1 .. x3 y3
 * image angle> (triangle), <obstacle type static x y r image> (circle), <ninja x y r>.
 * minCameraPosition is the left edge of what the closest zoom still shows (a bit left of the
 * structures); Game.loadLevel makes the zoom range from it.
 */
public class XMLLevelReader {
	/**
	 * Replaced with a fresh all-1 tint by every readLevel; a color tag then overrides its
	 * channels.
	 */
	public static LevelColor level_color = new LevelColor();

	/**
	 * The level's tint of the objects.
	 */
	public static class LevelColor {
		public float r = 1, g = 1, b = 1, a = 1;

		public void applyColor(GL10 gl) {
			gl.glColor4f(r, g, b, a);
		}
	}

	private XmlPullParser parser;

	/**
	 * A missing attribute gives def; one that is present but not an integer throws, and readLevel
	 * wraps that in its RuntimeException.
	 */
	private int intAttr(String name, int def) {
		String v = parser.getAttributeValue(null, name);
		return v == null ? def : Integer.parseInt(v.trim());
	}

	private float floatAttr(String name, float def) {
		String v = parser.getAttributeValue(null, name);
		return v == null ? def : Float.parseFloat(v.trim());
	}

	private String stringAttr(String name, String def) {
		String v = parser.getAttributeValue(null, name);
		return v == null ? def : v;
	}

	public void readLevel(Context context, String idXml, GL10 gl) {
		Level.pandaTypesOnCurrentLevel.clear();
		level_color = new LevelColor();
		WindFluger.levelWind = false;
		try {
			InputStream in = context.getAssets().open("levels/" + idXml + ".xml");
			try {
				parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// Stays 0 until the level tag is met, so tags before it are not shifted. Example:
				// height 480 on a 720 px screen gives dy 240, and y 400 becomes 640.
				int dy = 0;
				for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
					if (e != XmlPullParser.START_TAG)
						continue;
					String tag = parser.getName();
					if (tag.equals("level")) {
						dy = Game.mHeight - intAttr("height", Game.mHeight);
						Level.levelSize = floatAttr("levelSize", 0);
						Level.center = intAttr("center", 0);
						Level.minCameraPosition = floatAttr("minCameraPosition", 0);
						Level.levelHeight = floatAttr("levelHeight", 0);
						Level.bronze = intAttr("bronze", 0);
						Level.silver = intAttr("silver", 0);
						Level.gold = intAttr("gold", 0);
					} else if (tag.equals("color")) {
						level_color.r = floatAttr("r", 1);
						level_color.g = floatAttr("g", 1);
						level_color.b = floatAttr("b", 1);
						level_color.a = floatAttr("a", 1);
					} else if (tag.equals("wind")) {
						WindFluger.levelWind = true;
						WindFluger.levelDirection = stringAttr("direction", "headwind");
						WindFluger.levelForce = stringAttr("force", "strong");
					} else if (tag.equals("launcher")) {
						// playerCoord is the point WindFluger.createWindFlag places the flag by.
						Box2d.level.playerCoord = new Point(intAttr("x", 0), intAttr("y", 0) + dy);
						Box2d.level.playerRad = floatAttr("radius", 7);
						Launcher.launcher = new Launcher(Box2d.level.playerCoord.x, Box2d.level.playerCoord.y);
					} else if (tag.equals("panda")) {
						String type = stringAttr("type", "COMMON");
						// Each panda tag queues one panda, so tag order is the shooting order; the
						// type list below keeps each type only once.
						WaitingPanda.addPanda(type);
						if (!Level.pandaTypesOnCurrentLevel.contains(type))
							Level.pandaTypesOnCurrentLevel.add(type);
					} else if (tag.equals("ninja")) {
						int y = intAttr("y", 0) + dy, r = intAttr("r", 20);
						Ninja.createNinja(intAttr("x", 0), y, r);
						// y - r is the top edge of the ninja in shifted pixels.
						AdBanner.checkLevelHeight(y - r);
					} else if (tag.equals("obstacle")) {
						readObstacle(dy);
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A missing file, a parse error and a bad number all end here, wrapped with the level
			// id; objects built before the failure stay in the level.
			throw new RuntimeException("level " + idXml + " unreadable", e);
		}
	}

	private void readObstacle(int dy) {
		String type = stringAttr("type", "BOX");
		String image = stringAttr("image", null);
		float angle = floatAttr("angle", 0);
		// Set for every obstacle, so one without a static attribute gets false rather than the
		// previous obstacle's value.
		Obstacle.isStatic = Boolean.parseBoolean(stringAttr("static", "false"));
		// An r attribute picks the circle whatever else is given; x and y are then its centre.
		if (parser.getAttributeValue(null, "r") != null) {
			int y = intAttr("y", 0) + dy, r = intAttr("r", 0);
			Obstacle.createObstacle(type, intAttr("x", 0), y, r, image);
			AdBanner.checkLevelHeight(y - r);
			return;
		}
		int x1 = intAttr("x1", 0), y1 = intAttr("y1", 0) + dy, x2 = intAttr("x2", 0), y2 = intAttr("y2", 0) + dy;
		int x3 = intAttr("x3", 0), y3 = intAttr("y3", 0) + dy;
		// Without x4 the three points make a triangle, built with image and angle even when image
		// is null.
		if (parser.getAttributeValue(null, "x4") == null) {
			Obstacle.createObstacle(type, x1, y1, x2, y2, x3, y3, image, angle);
			AdBanner.checkLevelHeight(y1, y2, y3);
			return;
		}
		int x4 = intAttr("x4", 0), y4 = intAttr("y4", 0) + dy;
		// A four-point obstacle without an image takes the type's default-image overload, which
		// also ignores angle.
		if (image == null)
			Obstacle.createObstacle(type, x1, y1, x2, y2, x3, y3, x4, y4);
		else
			Obstacle.createObstacle(type, x1, y1, x2, y2, x3, y3, x4, y4, image, angle);
		AdBanner.checkLevelHeight(y1, y2, y3, y4);
	}
}
