/*
 * Draws a menu element as one textured quad. beginDrawing sets blending and texture state and
 * pushes a translated matrix, draw emits a four-index triangle strip, and endDrawing pops the
 * matrix, so the two calls must stay paired.
 */
package com.zaldaren.pvnzoomfree.menu;

import com.zaldaren.pvnzoomfree.Camera;
import com.zaldaren.pvnzoomfree.CoordinatSwapper;
import com.zaldaren.pvnzoomfree.DrawableObjects;
import com.zaldaren.pvnzoomfree.Game;

import javax.microedition.khronos.opengles.GL10;

public class MenuDrawableObject extends DrawableObjects
{
	public void setDrawLayer(float value)
	{
		super.setDrawLayer(value);
	}

	public void draw(GL10 gl)
	{
		beginDrawing(gl);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.mFVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.mFTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_SHORT,
				this.mIndexBuffer);
		endDrawing(gl);
	}

	public void beginDrawing(GL10 gl)
	{
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glEnable(GL10.GL_BLEND);
		// The source color is added unscaled, which suits textures whose colors are already
		// multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.frames[this.defaultFrame].tex_id.name);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glPushMatrix();
		// Pixels become GL units by dividing by GLunit_in_px, then the camera offset is added;
		// e.g. x 200 with 100 px per unit, scale 1 and camera 0 gives 2.0, and z is scale minus 1.
		gl.glTranslatef(
				this.position.x / Game.GLunit_in_px
						+ (Camera.scale - 1.0f) * Game.mRatio
						+ Camera.currentPosition,
				CoordinatSwapper.swap(this.position.y, this)
						/ Game.GLunit_in_px + Camera.currentYPosition - 1,
				Camera.scale - 1.0f);
	}

	public void endDrawing(GL10 gl)
	{
		gl.glPopMatrix();
	}
}
