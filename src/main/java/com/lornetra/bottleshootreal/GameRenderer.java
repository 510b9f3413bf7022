/*
 * Owns one game's data: fixed pools of stones, bottles and particles made once and reused, every
 * sprite bitmap, and the round counters that GameScene reads and changes. The constructor's order
 * matters: scene, pools, sprites, then resetLevel, which uses both the scene and bottleSprites. On
 * the GL thread, surface creation sets blending and client arrays once, and each frame clears the
 * screen before the scene draws.
 */
package com.lornetra.bottleshootreal;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the state of a round and the sprites, and hands each GL frame to the GameScene.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	/**
	 * Set by each constructor, so the most recently built activity and renderer replace earlier
	 * ones.
	 */
	static Start activity;
	static GameRenderer renderer;
	Context context;
	GameScene scene;

	int level = 1, score, targetScore, bestScore, shotCount, lastHitShot, combo, bonusFrames, selectedButton,
			resumeCounter;
	long startTime;
	boolean paused;

	/**
	 * Fixed pool sizes: at most 5 stones, 6 bottles and 48 shards exist at once, and entries are
	 * reused rather than allocated during play.
	 */
	Bullet[] bullets = new Bullet[5];
	Spark[] bottles = new Spark[6];
	Particle[] shards = new Particle[48];
	Particle[] comboTexts = new Particle[5];
	Particle[] bonusItems = new Particle[4];

	Sprite splashScreen, menuBackground, helpScreen, dialogBackground, scorePanel, loadingSprite,
			continueButton, newgame, help, share, highscore, retry, nextlevel, menuButton, backButton, skipButton,
			doneButton, levelClearedTitle, gameOverTitle, timeUpSprite, hudBar, timerBar, slash1, slash2,
			shieldSprite, hitSprite, muteIcon, progressBar, progressMarker;
	Sprite[] promoSprites, digitSprites, comboDigitSprites, bulletSprites, bottleSprites, brokenBottomSprites,
			brokenTopSprites, shardSprites, comboBannerSprites, bonusSprites, iconSprites;

	public GameRenderer(Start start) {
		activity = start;
		renderer = this;
		context = start;
		// Made before resetLevel runs, since resetLevel calls scene.clearParticles.
		scene = new GameScene(this);
		for (int i = 0; i < bullets.length; i++) {
			bullets[i] = new Bullet();
		}
		for (int i = 0; i < bottles.length; i++) {
			bottles[i] = new Spark();
		}
		for (int i = 0; i < shards.length; i++) {
			shards[i] = new Particle();
		}
		for (int i = 0; i < comboTexts.length; i++) {
			comboTexts[i] = new Particle();
		}
		for (int i = 0; i < bonusItems.length; i++) {
			bonusItems[i] = new Particle();
		}

		// Bitmaps are decoded here on the calling thread; textures are made only at first draw, on
		// the GL thread (see Sprite).
		splashScreen = sprite(R.drawable.splash);
		menuBackground = sprite(R.drawable.menu_background);
		helpScreen = sprite(R.drawable.help_screen);
		dialogBackground = sprite(R.drawable.dialog_background);
		scorePanel = sprite(R.drawable.score_panel);
		loadingSprite = sprite(R.drawable.loading);
		continueButton = sprite(R.drawable.btn_continue);
		newgame = sprite(R.drawable.btn_new_game);
		help = sprite(R.drawable.btn_help);
		share = sprite(R.drawable.share);
		highscore = sprite(R.drawable.btn_best);
		retry = sprite(R.drawable.btn_retry);
		nextlevel = sprite(R.drawable.btn_next);
		menuButton = sprite(R.drawable.btn_menu);
		backButton = sprite(R.drawable.btn_back);
		skipButton = sprite(R.drawable.btn_skip);
		doneButton = sprite(R.drawable.btn_done);
		levelClearedTitle = sprite(R.drawable.title_level_cleared);
		gameOverTitle = sprite(R.drawable.title_game_over);
		timeUpSprite = sprite(R.drawable.time_up);
		hudBar = sprite(R.drawable.hud_bar);
		timerBar = sprite(R.drawable.timer_bar);
		slash1 = sprite(R.drawable.slash_top);
		slash2 = sprite(R.drawable.slash_bottom);
		shieldSprite = sprite(R.drawable.shield);
		hitSprite = sprite(R.drawable.hit);
		muteIcon = sprite(R.drawable.mute_icon);
		progressBar = sprite(R.drawable.progress_bar);
		progressMarker = sprite(R.drawable.progress_marker);
		// menu, rate, exit, then the centre promo
		promoSprites = sprites(R.drawable.promo_menu, R.drawable.promo_rate, R.drawable.promo_exit,
				R.drawable.promo_app);
		// Ordered so that index n holds the picture of digit n.
		digitSprites = sprites(R.drawable.digit0, R.drawable.digit1, R.drawable.digit2, R.drawable.digit3,
				R.drawable.digit4, R.drawable.digit5, R.drawable.digit6, R.drawable.digit7, R.drawable.digit8,
				R.drawable.digit9);
		comboDigitSprites = sprites(R.drawable.combo_digit0, R.drawable.combo_digit1, R.drawable.combo_digit2,
				R.drawable.combo_digit3, R.drawable.combo_digit4, R.drawable.combo_digit5, R.drawable.combo_digit6,
				R.drawable.combo_digit7, R.drawable.combo_digit8, R.drawable.combo_digit9);
		bulletSprites = sprites(R.drawable.stone0, R.drawable.stone1);
		bottleSprites = sprites(R.drawable.bottle0, R.drawable.bottle1, R.drawable.bottle2);
		brokenBottomSprites = sprites(R.drawable.bottle_bottom0, R.drawable.bottle_bottom1,
				R.drawable.bottle_bottom2);
		brokenTopSprites = sprites(R.drawable.bottle_top0, R.drawable.bottle_top1, R.drawable.bottle_top2);
		shardSprites = sprites(R.drawable.shard0, R.drawable.shard1, R.drawable.shard2);
		comboBannerSprites = sprites(R.drawable.combo0, R.drawable.combo1);
		bonusSprites = sprites(R.drawable.star0, R.drawable.star1);
		iconSprites = sprites(R.drawable.icon_best);

		// Last, because spawn picks a sprite index from bottleSprites.length and the pools must
		// already be filled.
		resetLevel();
	}

	private Sprite sprite(int drawable) {
		return new Sprite(context, drawable);
	}

	private Sprite[] sprites(int... drawables) {
		Sprite[] loaded = new Sprite[drawables.length];
		for (int i = 0; i < drawables.length; i++) {
			loaded[i] = sprite(drawables[i]);
		}
		return loaded;
	}

	/**
	 * Lays out a round for the current level: six whole bottles in two rows of three, score and
	 * combo cleared, a target that grows with the level, the clock started, no stones or debris.
	 */
	void resetLevel() {
		for (int i = 0; i < bottles.length; i++) {
			// Bottle i takes column i % 3 and row i / 3: x is -0.5, 0 or 0.5, y is 0 for bottles 0
			// to 2 and 0.35 for 3 to 5, so bottle 4 sits at (0, 0.35); its sprite index is random
			// in 0 to 2.
			bottles[i].spawn(-0.5f + (i % 3) * 0.5f, i < 3 ? 0.0f : 0.35f,
					GameConfig.random.nextInt(bottleSprites.length));
		}
		for (Bullet bullet : bullets) {
			// Scale 0 and scaleSpeed 0 make isFlying false, and y -2 keeps the stone below the
			// screen.
			bullet.launch(0, -2, 0, 0, 0, 0);
		}
		for (Particle text : comboTexts) {
			text.init(0, 2, 0, 0, 0);
		}
		scene.clearParticles();
		score = combo = shotCount = lastHitShot = bonusFrames = 0;
		// Level 1 needs 10, level 2 needs 15, each level 5 more.
		targetScore = 5 + 5 * level;
		paused = false;
		startTime = System.currentTimeMillis();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new surface means a new GL context whose textures are gone; bumping the counter makes
		// every Sprite upload its texture again on its next draw.
		Sprite.surface++;
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// Source colour is not multiplied by its alpha again, matching the premultiplied colours
		// Android bitmaps hold.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Every Sprite draw passes vertex and texture arrays, so both client states are turned on
		// once per surface.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// No projection is set, so -1 to 1 on each axis always spans the whole surface whatever
		// its size, stretching with the screen's shape.
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Clears the last frame first, since the scene draws on top of whatever is there.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		scene.onDrawFrame(gl);
	}
}
