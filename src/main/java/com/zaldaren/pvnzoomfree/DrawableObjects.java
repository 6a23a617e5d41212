/*
 * Keeps one quad's vertices, texture coordinates and indices in direct native-order buffers that
 * GL reads on every draw. loadImage picks frames from TextureLibrary, then calls setSize and
 * fillTextureFromFrame; later calls can resize or change frame. Order in Level.item_list comes
 * from compareTo over drawLayer and serial. The layer may change only through setDrawLayer, since
 * a sorted set cannot find an element whose key changed in place. draw and setSize divide by
 * Game.GLunit_in_px.
 */
package com.zaldaren.pvnzoomfree;

import android.graphics.Point;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of everything drawn: a textured quad of width x height pixels whose top-left corner is at
 * position (pixels, y down), showing frames[defaultFrame]. setDrawLayer lists it in Level's draw
 * list, which is sorted by layer; equal layers keep creation order.
 */
public class DrawableObjects implements Comparable<DrawableObjects> {
	/**
	 * Each construction takes the next value under the class lock, so no two objects share a
	 * serial.
	 */
	private static int created = 0;
	private final int serial;
	private float drawLayer;

	public Point position = new Point();
	public TextureLibrary.Frame[] frames;
	public int defaultFrame, nFrames, width, height;
	/** degrees, clockwise on screen */
	public float angle;
	public String imageName;
	public FloatBuffer mFVertexBuffer, mFTextureBuffer;
	public ShortBuffer mIndexBuffer;

	public DrawableObjects() {
		synchronized (DrawableObjects.class) {
			serial = created++;
		}
	}

	/**
	 * Puts the object in the draw list at this layer, or moves it there if it is listed already.
	 */
	public void setDrawLayer(float layer) {
		synchronized (Level.item_list) {
			// the key may only change while the object is out of the sorted set
			Level.item_list.remove(this);
			drawLayer = layer;
			Level.item_list.add(this);
		}
	}

	public float getDrawLayer() {
		return drawLayer;
	}

	public int compareTo(DrawableObjects o) {
		int c = Float.compare(drawLayer, o.drawLayer);
		// Serials differ between objects, so 0 comes back only for the object itself and equal
		// layers never merge two objects in the set. Lower layers come first and are drawn
		// underneath.
		return c != 0 ? c : (serial < o.serial ? -1 : (serial == o.serial ? 0 : 1));
	}

	/**
	 * "box1" takes the frames BOX1, BOX2... as far as they go; "bomb" the single frame BOMB. The
	 * quad gets the size of the first frame.
	 */
	public void loadImage(String name) {
		imageName = name;
		// Locale.US keeps upper-casing independent of the device language.
		String key = name.toUpperCase(Locale.US);
		ArrayList<TextureLibrary.Frame> list = new ArrayList<TextureLibrary.Frame>();
		int end = key.length();
		// Strips trailing digits: BOX1 leaves base BOX and start 1, while a name with no digits
		// keeps end at its length.
		while (end > 0 && Character.isDigit(key.charAt(end - 1)))
			end--;
		if (end < key.length() && TextureLibrary.frames.containsKey(key)) {
			String base = key.substring(0, end);
			// Counts up from the name's own number until a frame is missing, so box3 starts at
			// BOX3.
			for (int i = Integer.parseInt(key.substring(end)); TextureLibrary.frames.containsKey(base + i); i++)
				list.add(TextureLibrary.frames.get(base + i));
		} else if (TextureLibrary.frames.containsKey(key)) {
			list.add(TextureLibrary.frames.get(key));
		}
		// A digit-ending name whose exact frame is absent also ends here, as does an unknown name.
		if (list.isEmpty())
			throw new IllegalArgumentException("no texture " + key + " in assets/textures");
		frames = list.toArray(new TextureLibrary.Frame[list.size()]);
		nFrames = frames.length;
		setSize(frames[0].getWidth(), frames[0].getHeight());
		fillTextureFromFrame(0);
	}

	/**
	 * Shows frame i: its texture coordinates go into the texture buffer.
	 */
	public void fillTextureFromFrame(int i) {
		defaultFrame = i;
		// i must lie in 0..nFrames-1, or the array access throws. Absolute puts leave the buffer
		// position at 0, ready for glTexCoordPointer; f.u and f.v pair with the vertex order of
		// setSize.
		TextureLibrary.Frame f = frames[i];
		if (mFTextureBuffer == null)
			mFTextureBuffer = floatBuffer(8);
		// bitmap row 0 is texture row 0, so the top of the quad takes v = 0
		mFTextureBuffer.put(0, 0).put(1, f.v).put(2, f.u).put(3, f.v).put(4, 0).put(5, 0)
				.put(6, f.u).put(7, 0);
	}

	/**
	 * Quad of w x h pixels, in GL units, from its bottom-left corner.
	 */
	public void setSize(int w, int h) {
		width = w;
		height = h;
		// 120 x 60 px with GLunit_in_px 240 gives a 0.5 x 0.25 quad.
		float gw = w / Game.GLunit_in_px, gh = h / Game.GLunit_in_px;
		if (mFVertexBuffer == null) {
			mFVertexBuffer = floatBuffer(12);
			// Four shorts, 0 1 2 3, drawn as a triangle strip: triangles (0,1,2) and (1,2,3) cover
			// the quad.
			mIndexBuffer = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder()).asShortBuffer();
			mIndexBuffer.put(new short[] { 0, 1, 2, 3 }).position(0);
		}
		// Vertices go bottom-left, bottom-right, top-left, top-right. The relative put advances
		// the position, so it is rewound to 0 for glVertexPointer.
		mFVertexBuffer.put(new float[] { 0, 0, 0, gw, 0, 0, 0, gh, 0, gw, gh, 0 }).position(0);
	}

	private static FloatBuffer floatBuffer(int n) {
		// GL's pointer calls read direct native-order memory; each float takes 4 bytes.
		return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void update(long dt) {
	}

	/**
	 * Draws in world coordinates (the renderer's camera transform), turned by angle about the
	 * quad's centre.
	 */
	public void draw(GL10 gl) {
		// Objects with no image or size yet are skipped.
		if (frames == null || mFVertexBuffer == null)
			return;
		float g = Game.GLunit_in_px;
		float cx = width / 2f / g, cy = height / 2f / g;
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// This blend treats the texture colour as already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, frames[defaultFrame].tex_id.name);
		gl.glPushMatrix();
		// The y coordinate passes through CoordinatSwapper into the bottom-origin frame before the
		// move to the centre.
		gl.glTranslatef(position.x / g + cx, CoordinatSwapper.swap(position.y, this) / g + cy, 0);
		// Negative because GL turns counterclockwise for positive angles.
		gl.glRotatef(-angle, 0, 0, 1);
		gl.glTranslatef(-cx, -cy, 0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mFTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		// Push and pop leave the camera transform intact for the next object.
		gl.glPopMatrix();
	}
}
