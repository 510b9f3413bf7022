/*
 * Each test reaches the menu through 121 frames, then drives Start with taps in screen units and
 * Back key presses, checking GameConfig.state and the intents Start launches. Because state is
 * static it carries between activities, so the tests also check what a fresh Start does with it.
 */
package com.lornetra.bottleshootreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The menus, the Back key, the promo/exit screen and the saved game, through Start. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	ActivityController<Start> controller;
	Start start;
	GameRenderer game;
	GlHost host;

	@Before
	public void toTheMenu() {
		controller = Robolectric.buildActivity(Start.class).setup();
		start = controller.get();
		game = start.gameRenderer;
		host = new GlHost(start);
		host.frames(121);
	}

	/**
	 * A full key press, down then up, as the system delivers it.
	 */
	void back() {
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void menuButtons() {
		host.tap(0, -0.2f); // Continue: no round is paused
		assertEquals(3, GameConfig.state);
		host.tap(0, -0.5f); // Help
		assertEquals(7, GameConfig.state);
		// The back button of the help and best screens.
		host.tap(0.85f, -0.9f);
		assertEquals(3, GameConfig.state);
		host.tap(0, -0.8f); // Best
		assertEquals(4, GameConfig.state);
		host.tap(0.85f, -0.9f);
		assertEquals(3, GameConfig.state);
		// Set directly so the shared text can be checked for the number.
		game.bestScore = 17;
		host.tap(0, -0.65f); // Share
		Intent chooser = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("17") && text.contains("Bottle Shoot"));
	}

	@Test
	public void backKeyPerScreen() {
		// Back on the menu opens the promo screen, 100, and Back there returns to the menu.
		back();
		assertEquals(100, GameConfig.state);
		back();
		assertEquals(3, GameConfig.state);
		host.tap(0, -0.35f); // New Game
		// Pretends the round has run 5 seconds.
		game.startTime = System.currentTimeMillis() - 5000;
		back();
		assertEquals(3, GameConfig.state);
		assertTrue(game.paused);
		// After pausing, startTime holds the elapsed milliseconds, about 5000, not a clock time.
		assertEquals(5000, game.startTime, 500);
		// Forced to screen 1; Back there shows 8 without finishing the activity.
		GameConfig.state = 1;
		back();
		assertEquals(8, GameConfig.state);
		assertFalse(start.isFinishing());
	}

	@Test
	public void promoScreenButtons() {
		back();
		host.tap(0, -0.6f); // Rate
		assertEquals("market://details?id=com.lornetra.bottleshootreal",
				shadowOf(start).getNextStartedActivity().getDataString());
		host.tap(0, 0); // the centre promo
		assertEquals("market://details?id=com.example.videomaker",
				shadowOf(start).getNextStartedActivity().getDataString());
		controller.pause().resume(); // screen 100 comes back as the menu
		assertEquals(3, GameConfig.state);
		back();
		host.tap(-0.5f, -0.6f); // Menu
		assertEquals(3, GameConfig.state);
		back();
		host.tap(0.5f, -0.6f); // Exit
		assertTrue(start.isFinishing());
		controller.pause().stop().destroy();
		// A new Start sets the static state back to 0.
		Robolectric.buildActivity(Start.class).setup();
		assertEquals(0, GameConfig.state);
	}

	@Test
	public void aRoundInProgressIsSavedAndRestoredInANewStart() {
		host.tap(0, -0.35f); // New Game
		// Mutes, then swipes straight up and lets 30 frames pass so the stone breaks a bottle for
		// a score of 1.
		host.tap(0.83f, 0.70f); // mute
		host.touch(MotionEvent.ACTION_DOWN, 0, -0.9f);
		host.touch(MotionEvent.ACTION_UP, 0, 0.1f);
		host.frames(30);
		// Elapsed time of 5 seconds, to be carried into the saved game.
		game.startTime = System.currentTimeMillis() - 5000;
		controller.pause().stop().destroy();

		// Turned back on so the assertion below proves the muted switch was read back from
		// storage.
		GameConfig.soundEnabled = true;
		GameRenderer restored = Robolectric.buildActivity(Start.class).setup().get().gameRenderer;
		assertEquals(3, GameConfig.state);
		assertFalse(GameConfig.soundEnabled);
		assertTrue(restored.paused);
		assertEquals(1, restored.score);
		assertEquals(1, restored.bestScore);
		assertEquals(1, restored.shotCount);
		assertEquals(game.targetScore, restored.targetScore);
		for (int i = 0; i < game.bottles.length; i++) {
			assertEquals(game.bottles[i].active, restored.bottles[i].active);
			assertEquals(game.bottles[i].id, restored.bottles[i].id);
			assertEquals(game.bottles[i].startY, restored.bottles[i].startY, 0);
		}
		assertEquals(game.bullets[1].y, restored.bullets[1].y, 0);
		assertEquals(game.shards[0].x, restored.shards[0].x, 0);
		// The restored round keeps its 5 seconds as elapsed time in startTime.
		assertEquals(5000, restored.startTime, 500);
	}
}
