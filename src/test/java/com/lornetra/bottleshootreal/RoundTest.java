/*
 * Each test starts a new game through the menu, throws stones by swiping up from the bottom at an
 * angle, then draws 30 frames so the stone lands. A media info provider logs every sound the game
 * creates, so plays are counted per raw resource.
 */
package com.lornetra.bottleshootreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Rounds played through touches on VortexView and frames drawn by the GL host. */
@RunWith(RobolectricTestRunner.class)
public class RoundTest {
	final List<DataSource> sounds = new ArrayList<>();
	Start start;
	GameRenderer game;
	GlHost host;

	@Before
	public void newGame() {
		GameConfig.soundEnabled = true;
		// Every MediaPlayer the game creates passes its data source here; each sound is given a
		// length of 100 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds.add(source);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		start = Robolectric.buildActivity(Start.class).setup().get();
		game = start.gameRenderer;
		host = new GlHost(start);
		host.frames(121);
		host.tap(0, -0.35f); // New Game
	}

	/** Swipes up from the bottom, turned right by degrees, and lets the stone fly. */
	void throwAt(double degrees) {
		swipe(degrees);
		host.frames(30);
	}

	void swipe(double degrees) {
		// The swipe rises 1 unit, half the height in pixels, so tan(degrees) times height over
		// width makes the angle true in pixels; on a screen twice as tall as wide, 31 degrees
		// gives about 1.2.
		float right = (float) Math.tan(Math.toRadians(degrees)) * GameConfig.screenHeight / GameConfig.screenWidth;
		host.touch(MotionEvent.ACTION_DOWN, 0, -0.9f);
		host.touch(MotionEvent.ACTION_UP, right, 0.1f);
	}

	int played(int sound) {
		return Collections.frequency(sounds,
				DataSource.toDataSource("android.resource://" + start.getPackageName() + "/" + sound));
	}

	void timeUp() {
		game.startTime = System.currentTimeMillis() - 21000;
		host.frames(1);
	}

	@Test
	public void consecutiveHitsBreakBottlesAndScoreTheCombo() {
		assertEquals(5, GameConfig.state);
		assertEquals(10, game.targetScore);
		throwAt(0);
		// active is true for a broken bottle here: the straight throw breaks bottle 1, the middle
		// of the first row.
		assertTrue(game.bottles[1].active);
		assertEquals(1, game.score);
		throwAt(0);
		throwAt(31);
		// With bottle 1 gone, a second straight throw reaches bottle 4 in the second row, and 31
		// degrees reaches bottle 2.
		assertTrue(game.bottles[4].active && game.bottles[2].active);
		// Consecutive hits score the combo count: 1, then 2, then 3.
		assertEquals(1 + 2 + 3, game.score);
		assertEquals(6, game.bestScore);
		assertEquals(3, played(R.raw.shoot));
		assertEquals(3, played(R.raw.g1));
		boolean shardsFly = false;
		for (Particle shard : game.shards) {
			shardsFly |= shard.x > -1 && shard.x < 1 && shard.y > -1 && shard.y < 1;
		}
		assertTrue(shardsFly);
	}

	@Test
	public void shieldedBottleSendsTheStoneBack() {
		// A bottle state of 100 shields it: it is not broken, nothing is scored and the stone's
		// scaleSpeed turns positive, sending it back.
		game.bottles[1].state = 100;
		throwAt(0);
		assertFalse(game.bottles[1].active);
		assertEquals(0, game.score);
		assertTrue(game.bullets[1].scaleSpeed > 0);
		assertEquals(1, played(R.raw.shellreflect));
	}

	@Test
	public void sixBrokenBottlesStartTheBonusAndComeBackWhole() {
		// These angles break all six bottles in turn, scoring 1 to 6.
		for (double degrees : new double[] { 0, 0, 31, 12, -31, -12 }) {
			throwAt(degrees);
		}
		assertEquals(1 + 2 + 3 + 4 + 5 + 6, game.score);
		assertEquals(1, played(R.raw.apear));
		host.frames(20);
		for (Spark bottle : game.bottles) {
			assertFalse(bottle.active);
			assertTrue(bottle.id >= 0 && bottle.id < game.bottleSprites.length);
		}
	}

	@Test
	public void muteIconTogglesSound() {
		host.tap(0.83f, 0.70f);
		assertFalse(GameConfig.soundEnabled);
		throwAt(0);
		assertEquals(1, game.score);
		// Nothing was played while muted, and the mute tap did not count as a shot.
		assertTrue(sounds.isEmpty());
		host.tap(0.83f, 0.70f);
		assertTrue(GameConfig.soundEnabled);
		assertEquals(1, game.shotCount);
	}

	@Test
	public void backButtonPausesAndContinueKeepsTheElapsedTime() {
		game.startTime = System.currentTimeMillis() - 5000;
		host.tap(0.9f, -0.9f);
		assertEquals(3, GameConfig.state);
		assertTrue(game.paused);
		host.tap(0, -0.2f); // Continue
		assertEquals(5, GameConfig.state);
		assertFalse(game.paused);
		assertEquals(5000, System.currentTimeMillis() - game.startTime, 500);
	}

	@Test
	public void timeUpMissingTheTargetShows8AndRetryRestartsLevelOne() {
		// At level 2 the target is 15, so one point misses it and ends on screen 8, saving 1 as
		// HighScore.
		game.level = 2;
		throwAt(0);
		timeUp();
		assertEquals(8, GameConfig.state);
		assertEquals(1, start.getSharedPreferences("X", 0).getInt("HighScore", 0));
		host.frames(30);
		host.tap(0, -0.2f); // Retry
		assertEquals(5, GameConfig.state);
		// Retry goes back to level 1 rather than repeating level 2.
		assertEquals(1, game.level);
		assertEquals(0, game.score);
		timeUp();
		host.frames(30);
		host.tap(0, -0.51f); // Best
		assertEquals(4, GameConfig.state);
		host.tap(0.85f, -0.9f); // Back
		assertEquals(3, GameConfig.state);
	}

	@Test
	public void timeUpMeetingTheTargetShows11AndNextRaisesTheLevel() {
		game.score = game.targetScore;
		timeUp();
		assertEquals(11, GameConfig.state);
		host.frames(30);
		host.tap(0, -0.2f); // Next
		assertEquals(5, GameConfig.state);
		assertEquals(2, game.level);
		assertTrue(game.targetScore > 10);
		timeUp();
		host.frames(30);
		host.tap(0, -0.35f); // Menu
		assertEquals(3, GameConfig.state);
	}

	@Test
	public void aSecondStoneThrownBeforeTheFirstHitsStillCountsTheCombo() {
		// Only 2 frames pass, so the second stone is thrown while the first still flies; both hits
		// score as a combo, 1 then 2.
		swipe(0);
		host.frames(2);
		throwAt(31);
		assertTrue(game.bottles[1].active && game.bottles[2].active);
		assertEquals(1 + 2, game.score);
	}

	@Test
	public void aMissBetweenHitsStartsTheComboAgain() {
		throwAt(0);
		// 45 degrees misses, so the third throw's hit scores 1 again.
		throwAt(45);
		throwAt(0);
		assertEquals(1, game.combo);
		assertEquals(2, game.score);
	}

	@Test
	public void aBrokenBottleDoesNotScoreTwice() {
		throwAt(4);
		// The second stone finds bottle 1 already broken: no score and no second break sound.
		throwAt(4);
		assertEquals(1, game.score);
		assertEquals(1, played(R.raw.g1));
	}
}
