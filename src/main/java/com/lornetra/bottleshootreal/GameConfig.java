/*
 * Static values shared by the renderer, scenes and activity, plus a sound helper: each play call
 * builds its own MediaPlayer, so sounds can overlap, and saveSettings keeps the sound switch under
 * fixed preference keys.
 */
package com.lornetra.bottleshootreal;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Random;

/**
 * Settings and shared values of the game: the screen being shown (see GameScene), the one sound
 * switch, the promo package that ConfigFetcher sets, and the display size that touches are
 * measured against.
 */
public class GameConfig {
	/**
	 * Screen number; the tests see 0 at launch, 3 for the menu, 5 in a round, 8 or 11 when a round
	 * ends and 100 for the promo screen.
	 */
	public static int state = 0;
	public static boolean soundEnabled = true;
	public static String promoPackage = "com.lornetra.bottleshootreal";
	public static int screenWidth, screenHeight;
	public static final Random random = new Random();

	/** Writes the sound switch where Start.loadGame reads it back. */
	public static void saveSettings(Context context) {
		// commit writes before returning, unlike apply, so the value is stored even if the process
		// ends straight after.
		context.getSharedPreferences("X", Context.MODE_PRIVATE).edit()
				.putBoolean("setValue", soundEnabled).commit();
	}

	public static void playShootSound(Context context, int sound) {
		play(context, sound);
	}

	public static void playReflectSound(Context context, int sound) {
		play(context, sound);
	}

	public static void playBreakSound(Context context, int sound) {
		play(context, sound);
	}

	public static void playAppearSound(Context context, int sound) {
		play(context, sound);
	}

	/** Plays a raw sound once, only while sound is on; the player is freed when it ends. */
	private static void play(Context context, int sound) {
		if (!soundEnabled) {
			return;
		}
		MediaPlayer player = MediaPlayer.create(context, sound);
		// create gives null when the sound cannot be prepared; then nothing plays.
		if (player != null) {
			player.setOnCompletionListener(MediaPlayer::release);
			player.start();
		}
	}
}
