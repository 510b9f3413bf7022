/*
 * Subclasses supply the per-frame drawing, called with the frame's GL handle.
 */
package com.lornetra.bottleshootreal;

import javax.microedition.khronos.opengles.GL10;

/** A screen set that draws itself once per GL frame. */
public abstract class Scene {
	public abstract void onDrawFrame(GL10 gl);
}
