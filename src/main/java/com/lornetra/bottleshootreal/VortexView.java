/*
 * Hands every touch straight to the renderer's scene and returns its answer, which tells Android
 * whether the event was consumed.
 */
package com.lornetra.bottleshootreal;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The game's GL view: its renderer draws the screens and every touch goes to the scene. */
public class VortexView extends GLSurfaceView {
	GameRenderer gameRenderer;

	public VortexView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGameRenderer(GameRenderer renderer) {
		gameRenderer = renderer;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// setGameRenderer must run before the first touch, as this dereferences it.
		return gameRenderer.scene.dispatchTouch(event);
	}
}
