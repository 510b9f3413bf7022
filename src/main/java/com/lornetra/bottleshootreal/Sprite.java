/*
 * Keeps each bitmap in memory and turns it into a GL texture lazily, on the first draw after each
 * new surface, by comparing loadedSurface with the shared counter. Every draw scales one shared
 * unit quad to the bitmap's size in screen units and places its centre; drawAt, drawRotated and
 * drawProgress all reduce to that centred draw.
 */
package com.lornetra.bottleshootreal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A texture made from a drawable, drawn as a quad. Sizes are in screen units: the screen spans -1
 * to 1 both ways, and the art is made for a 512 x 1024 pixel screen.
 */
public class Sprite {
	/** Counts GL surfaces; the textures of an earlier surface are gone and are loaded again. */
	static int surface;
	/** The timer bar empties over a round's 27 time units (GameScene.updateGame). */
	static final float ROUND_UNITS = 27f;
	/**
	 * Unit square centred on the origin, corners in triangle-strip order: bottom left, bottom
	 * right, top left, top right.
	 */
	private static final FloatBuffer QUAD = buffer(-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f);
	private static final FloatBuffer UV = buffer(0, 1, 1, 1, 0, 0, 1, 0);
	private final Bitmap bitmap;
	/**
	 * -1 never equals surface, which starts at 0 and is only incremented, so the first draw always
	 * loads.
	 */
	private int texture, loadedSurface = -1;

	public Sprite(Context context, int drawable) {
		bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
	}

	private static FloatBuffer buffer(float... values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	public float getWidth() {
		// 512 pixels span 2 units across, 256 per unit, so a 128 pixel wide bitmap is 0.5 units
		// wide; height uses 512 per unit because 1024 pixels span 2 units.
		return bitmap.getWidth() / 256f;
	}

	public float getHeight() {
		return bitmap.getHeight() / 512f;
	}

	public void drawCentered(GL10 gl, float x, float y) {
		drawScaled(gl, x, y, 1, 1);
	}

	/** Draws with the top left corner at (x, y). */
	public void drawAt(GL10 gl, float x, float y) {
		drawCentered(gl, x + getWidth() / 2, y - getHeight() / 2);
	}

	public void drawScaled(GL10 gl, float x, float y, float scaleX, float scaleY) {
		if (loadedSurface != surface) {
			int[] id = new int[1];
			gl.glGenTextures(1, id, 0);
			texture = id[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			loadedSurface = surface;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		gl.glScalef(getWidth() * scaleX, getHeight() * scaleY, 1);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, QUAD);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, UV);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}

	/** Turns the sprite by degrees about the point (pivotX, pivotY) from its centre, at (x, y). */
	public void drawRotated(GL10 gl, float pivotX, float pivotY, float degrees, float x, float y) {
		gl.glPushMatrix();
		gl.glTranslatef(x + pivotX, y + pivotY, 0);
		gl.glRotatef(degrees, 0, 0, 1);
		drawCentered(gl, -pivotX, -pivotY);
		gl.glPopMatrix();
	}

	/** Draws the part of the bar that is left after elapsed time units, its right end at rightX. */
	public void drawProgress(GL10 gl, float rightX, float y, float elapsed, float scale) {
		// For example, elapsed 13.5 leaves 0.5 of the bar; 27 or more leaves none, and max stops
		// it going negative.
		float left = Math.max(0, 1 - elapsed / ROUND_UNITS);
		// The centre moves left by half the shown width so the right end stays at rightX as the
		// bar shrinks.
		drawScaled(gl, rightX - left * getWidth() * scale / 2, y, left * scale, scale);
	}
}
