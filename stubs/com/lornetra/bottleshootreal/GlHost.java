package com.lornetra.bottleshootreal;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL host (the device's GL thread and surface), which the JVM host lacks: it
 * creates and sizes the surface, draws frames through a GL10 that does nothing and answers
 * 0/null/false, passes touches to the view, and prints each screen number it passes through.
 */
public class GlHost {
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
			});
	final VortexView view;
	int lastState = -1;

	public GlHost(Start start) {
		view = start.findViewById(R.id.vortexview);
		view.gameRenderer.onSurfaceCreated(GL, null);
		view.gameRenderer.onSurfaceChanged(GL, GameConfig.screenWidth, GameConfig.screenHeight);
		report();
	}

	/**
	 * Frames are drawn only when called, on the caller's thread, unlike GLSurfaceView, which keeps
	 * drawing on its own GL thread by default.
	 */
	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			view.gameRenderer.onDrawFrame(GL);
			report();
		}
	}

	/** A touch at the point of the screen given in screen units (-1 to 1 both ways). */
	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, (x / 2 + 0.5f) * GameConfig.screenWidth,
				(0.5f - y / 2) * GameConfig.screenHeight, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		report();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void report() {
		if (GameConfig.state != lastState) {
			lastState = GameConfig.state;
			System.out.println("screen " + lastState);
		}
	}
}
