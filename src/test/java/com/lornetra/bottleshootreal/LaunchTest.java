/*
 * Checks launch: the window has no title bar, and screen 0 lasts exactly 120 frames before frame
 * 121 switches to the menu, screen 3.
 */
package com.lornetra.bottleshootreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the game in its host: Start created and resumed, then the GL host draws frames. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashThenMenu() {
		// setup runs the activity through its start-up callbacks up to visible.
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		assertTrue(start.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		GlHost host = new GlHost(start);
		assertEquals(0, GameConfig.state);
		host.frames(120);
		assertEquals(0, GameConfig.state);
		host.frames(1);
		assertEquals(3, GameConfig.state);
	}
}
