/*
 * Runs the game screen: a full-screen window, a GameRenderer attached to a VortexView, and an
 * interstitial ad that is requested at start and again whenever one is closed. Game progress lives
 * in GameConfig.state and the renderer's fields. onPause writes them to the SharedPreferences file
 * "X" through saveGame, and onResume reads them back through loadGame, so the keys and array loops
 * in both methods must stay in step. The Back key moves GameConfig.state between screens instead
 * of closing the activity. postReset and onGameFinished hand their work to Handlers, so it runs on
 * the main thread's looper.
 */
package com.lornetra.bottleshootreal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Start extends Activity {

	private static Context appContext; // Activity context used when saving settings.
	private ProgressDialog mProgressDialog;
	/**
	 * Holds the last non-Back key pressed down; onKeyUp sets it back to 0.
	 */
	int lastKeyCode = 0;
	GameRenderer gameRenderer = null;
	
	int requestCode = 5001;
	
	private InterstitialAd mInterstitialAd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
		appContext = this;

		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.game);
		
		// Each time the ad closes, a new one is requested, so a loaded ad is usually ready for the
		// next showInterstitial.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
	    mInterstitialAd.setAdListener(new AdListener() {
	        @Override
	        public void onAdClosed() {
	            requestNewInterstitial();
	        }
	    });
	    requestNewInterstitial();
		
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Screen size goes into GameConfig statics before GameRenderer is built below.
		GameConfig.screenWidth = w.getDefaultDisplay().getWidth();
		GameConfig.screenHeight = w.getDefaultDisplay().getHeight();
		
		gameRenderer = new GameRenderer(this);
		VortexView view = this.findViewById(R.id.vortexview);
		view.setRenderer(gameRenderer);
		view.setGameRenderer(gameRenderer);
		
		// Any exception from starting the fetch is dropped, so onCreate still finishes.
		try {
			
			new ConfigFetcher().execute("com.examplestudio.king.archery.bird.hunting");
		} catch (Exception e) {
			
		}
		
	}
	
	
	/**
	 * Created while the activity is constructed on the main thread, so messages posted from any
	 * thread run there.
	 */
	Handler gameHandler = new GameResetHandler(this);
	
	/**
	 * A static class with an explicit owner reference: each message, whatever its content, calls
	 * resetGame on that one Start instance.
	 */
	static class GameResetHandler extends Handler {

		Start owner = null;
		public GameResetHandler(Start pOwner) {
			owner = pOwner;
		}

		@Override
		public void handleMessage(Message msg) {
			owner.resetGame();
		}

	}

	Handler interstitialHandler = new InterstitialHandler(this);
	
	/**
	 * Same pattern as GameResetHandler; each message calls showAdIfOnline on the owner's thread.
	 */
	static class InterstitialHandler extends Handler {
	
		Start owner = null;
		public InterstitialHandler(Start pOwner) {
			owner = pOwner;
		}
	
		@Override
		public void handleMessage(Message msg) {
			owner.showAdIfOnline();
		}
	
		}

	private void resetGame() {
	}

	/**
	 * Offline, nothing happens. Any exception from showing the ad is printed and not rethrown, so
	 * the handler never fails.
	 */
	private void showAdIfOnline() {
			try
			{
				if(Global.internetonoff(getApplicationContext())){				
					this.showInterstitial();
				}
			}
			catch (Exception e)
			{
				System.out.println(e.toString());
			}
		}


	 public void onStateChanged(int state) {
	 	
	    }

	/**
	 * Back never reaches super, here or in onKeyUp, so the system never finishes the activity on
	 * Back. Back only changes GameConfig.state.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The key code goes into the log tag, so each press appears under its own tag.
		Log.d("----------------=>  " + keyCode, "   -----------    ");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch(GameConfig.state){
			// States 0 and 3 go to 100. loadGame turns a saved 100 back into 3.
			case 0:
			case 3:
				GameConfig.state = 100;
				break;
			case 1:
				// The next screen depends on whether score has reached targetScore.
				if(gameRenderer.targetScore <=gameRenderer.score){
					// For example, targetScore 20 with score 20 gives 11, and score 19 gives 8.
					GameConfig.state = 11;
				}else{
					GameConfig.state = 8;
				}
				
				break;
			case 5: //pause
				GameConfig.state = 3;
				gameRenderer.paused = true;
				// Turns the stored start clock into elapsed milliseconds. For example, a start of
				// 1,000,000 at time 1,030,000 leaves 30,000. saveGame performs the same step.
				gameRenderer.startTime = System.currentTimeMillis()
						- gameRenderer.startTime;
				break;
			// Any other state, including 100, 4, 8 and 11, goes to 3.
			default:
				GameConfig.state = 3;
				break;
			}
			

		} else {

			lastKeyCode = keyCode;

			// Only non-Back keys reach the default handling.
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			return false;
		} else {

			// Any non-Back key release clears lastKeyCode, even if it was not the key that set it.
			lastKeyCode = 0;

			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		// Settings are saved here with the activity context, then again inside saveGame with the
		// renderer's context after state 5 may have become 3.
		GameConfig.saveSettings(appContext);
		saveGame();
		super.onPause();
	}

	/**
	 * Writes the whole game to SharedPreferences "X". Array elements get one key per field,
	 * suffixed by index, for example "mStonex0" and "mStonex1". The loops use the current array
	 * lengths, and loadGame reads with the same lengths.
	 */
	void saveGame()
	{
		int i;
		// A game left in state 5 is stored paused: startTime becomes elapsed milliseconds and
		// state becomes 3, so the wall-clock gap while the app is away is not counted.
		if (GameConfig.state == 5)
		{
			gameRenderer.startTime =System.currentTimeMillis() - gameRenderer.startTime;
			gameRenderer.paused = true;
			GameConfig.state = 3;
		}
		// Zeroed before it is written, so the stored resumeCounter is always 0.
		gameRenderer.resumeCounter = 0;
		GameConfig.saveSettings(gameRenderer.context);
		SharedPreferences sd = getSharedPreferences("X",MODE_PRIVATE);
		SharedPreferences.Editor editor =  sd.edit();
		editor.putInt("screen", GameConfig.state);
		editor.putBoolean("setValue", GameConfig.soundEnabled);
		editor.putInt("resumeCounter", gameRenderer.resumeCounter);
		editor.putInt("BreakingBottle", gameRenderer.score);
		editor.putInt("TargetBottle", gameRenderer.targetScore);
		editor.putInt("HighScore", gameRenderer.bestScore);
		editor.putInt("Level", gameRenderer.level);
		editor.putInt("throughtC", gameRenderer.shotCount);
		editor.putInt("throughtL", gameRenderer.lastHitShot);
		editor.putInt("incCounter", gameRenderer.combo);
		editor.putInt("starcounter", gameRenderer.bonusFrames);
		editor.putLong("startGTime", gameRenderer.startTime);
		editor.putBoolean("isPause", gameRenderer.paused);
		
		for (i = 0; i < gameRenderer.bullets.length; i++) 
		{
			editor.putFloat("mStonex" + i,gameRenderer.bullets[i].x);
			editor.putFloat("mStoney" + i,gameRenderer.bullets[i].y);
			editor.putFloat("mStonez" + i,gameRenderer.bullets[i].scale);
			editor.putFloat("mStonevx" + i,gameRenderer.bullets[i].velocityX);
			editor.putFloat("mStonevy" + i,gameRenderer.bullets[i].velocityY);
			editor.putFloat("mStonevz" + i,gameRenderer.bullets[i].scaleSpeed);
			editor.putBoolean("mStoneisUsed" + i,gameRenderer.bullets[i].hit);
		}
		for (i = 0; i < gameRenderer.bottles.length; i++) {
			editor.putBoolean("mBottleisBlast" + i, gameRenderer.bottles[i].active);
			editor.putInt("mBottletype" + i,gameRenderer.bottles[i].id);
			editor.putInt("mBottleSheld" + i,gameRenderer.bottles[i].state);
			editor.putInt("mBottleWakeUpCounter" + i,gameRenderer.bottles[i].life);
			editor.putInt("mBottlespark" + i,gameRenderer.bottles[i].phase);
			editor.putFloat("mBottlex" + i,gameRenderer.bottles[i].startX);
			editor.putFloat("mBottley" + i,gameRenderer.bottles[i].startY);
			editor.putFloat("mBottledy" + i,gameRenderer.bottles[i].topOffset);
			editor.putFloat("mBottledvy" + i,gameRenderer.bottles[i].topSpeed);
		}
		for (i = 0; i < gameRenderer.shards.length; i++) 
		{
			editor.putInt("mAnimationimg" + i,gameRenderer.shards[i].kind);
			editor.putInt("mAnimationrotetion" + i,gameRenderer.shards[i].sway);
			editor.putFloat("mAnimationx" + i,gameRenderer.shards[i].x);
			editor.putFloat("mAnimationy" + i,gameRenderer.shards[i].y);
			editor.putFloat("mAnimationvx" + i,gameRenderer.shards[i].vx);
			editor.putFloat("mAnimationvy" + i,gameRenderer.shards[i].vy);
		}
		// commit writes synchronously, so the data is on disk before super.onPause runs.
		editor.commit();
	}
	/**
	 * Each getter's default is the field's current value, so a missing key, as on first launch,
	 * leaves that field unchanged. The exception is "screen", which defaults to 0.
	 */
	void loadGame() {
		SharedPreferences sd = getSharedPreferences("X",MODE_PRIVATE);
		GameConfig.state = sd.getInt("screen", 0);
		GameConfig.soundEnabled = sd.getBoolean("setValue",GameConfig.soundEnabled);
		gameRenderer.resumeCounter = sd.getInt("resumeCounter",gameRenderer.resumeCounter);
		gameRenderer.score = sd.getInt("BreakingBottle",gameRenderer.score);
		gameRenderer.targetScore = sd.getInt("TargetBottle",gameRenderer.targetScore);
		gameRenderer.bestScore = sd.getInt("HighScore",gameRenderer.bestScore);
		gameRenderer.level = sd.getInt("Level",gameRenderer.level);
		gameRenderer.shotCount = sd.getInt("throughtC",gameRenderer.shotCount);
		gameRenderer.lastHitShot = sd.getInt("throughtL",gameRenderer.lastHitShot);
		gameRenderer.combo = sd.getInt("incCounter",gameRenderer.combo);
		gameRenderer.bonusFrames = sd.getInt("starcounter",gameRenderer.bonusFrames);
		gameRenderer.startTime = sd.getLong("startGTime",gameRenderer.startTime);
		gameRenderer.paused = sd.getBoolean("isPause",gameRenderer.paused);
		int i;
		for (i = 0; i < gameRenderer.bullets.length; i++) 
		{
			gameRenderer.bullets[i].x = sd.getFloat("mStonex" + i,gameRenderer.bullets[i].x);
			gameRenderer.bullets[i].y = sd.getFloat("mStoney" + i,gameRenderer.bullets[i].y);
			gameRenderer.bullets[i].scale = sd.getFloat("mStonez" + i,gameRenderer.bullets[i].scale);
			gameRenderer.bullets[i].velocityX = sd.getFloat("mStonevx" + i,gameRenderer.bullets[i].velocityX);
			gameRenderer.bullets[i].velocityY = sd.getFloat("mStonevy" + i,gameRenderer.bullets[i].velocityY);
			gameRenderer.bullets[i].scaleSpeed = sd.getFloat("mStonevz" + i,gameRenderer.bullets[i].scaleSpeed);
			gameRenderer.bullets[i].hit = sd.getBoolean("mStoneisUsed" + i,gameRenderer.bullets[i].hit);
			}
		for (i = 0; i < gameRenderer.bottles.length; i++) 
		{
			gameRenderer.bottles[i].active = sd.getBoolean("mBottleisBlast" + i,gameRenderer.bottles[i].active);
			gameRenderer.bottles[i].id = sd.getInt("mBottletype" + i,gameRenderer.bottles[i].id);
			gameRenderer.bottles[i].state = sd.getInt("mBottleSheld" + i,gameRenderer.bottles[i].state);
			gameRenderer.bottles[i].life = sd.getInt("mBottleWakeUpCounter" + i,gameRenderer.bottles[i].life);
			gameRenderer.bottles[i].phase = sd.getInt("mBottlespark" + i,gameRenderer.bottles[i].phase);
			gameRenderer.bottles[i].startX = sd.getFloat("mBottlex" + i,gameRenderer.bottles[i].startX);
			gameRenderer.bottles[i].startY = sd.getFloat("mBottley" + i,gameRenderer.bottles[i].startY);
			gameRenderer.bottles[i].topOffset = sd.getFloat("mBottledy" + i,gameRenderer.bottles[i].topOffset);
			gameRenderer.bottles[i].topSpeed = sd.getFloat("mBottledvy" + i,gameRenderer.bottles[i].topSpeed);
		}
		for (i = 0; i < gameRenderer.shards.length; i++) {
			gameRenderer.shards[i].kind =  sd.getInt("mAnimationimg" + i,gameRenderer.shards[i].kind);
			gameRenderer.shards[i].sway = sd.getInt("mAnimationrotetion" + i,gameRenderer.shards[i].sway);
			gameRenderer.shards[i].x =  sd.getFloat("mAnimationx" + i,gameRenderer.shards[i].x);
			gameRenderer.shards[i].y =  sd.getFloat("mAnimationy" + i,gameRenderer.shards[i].y);
			gameRenderer.shards[i].vx =  sd.getFloat("mAnimationvx" + i,gameRenderer.shards[i].vx);
			gameRenderer.shards[i].vy =  sd.getFloat("mAnimationvy" + i,gameRenderer.shards[i].vy);
		
		}
		// A game saved after Back from state 0 or 3 resumes in state 3 instead of 100.
		if(GameConfig.state == 100){
			GameConfig.state = 3;
		}
	}
	
	public void showLeaderboard()
	{
		// Switches screens only by setting the state; no separate view is opened.
		GameConfig.state = 4;
	}

	/** The best-score screen is the game's only board, so achievements show it too. */
	public void showAchievements() {
		showLeaderboard();
	}

	/** Puts the best score on the board: kept where loadGame reads it. */
	public void submitScore(int leaderboard) {
		getSharedPreferences("X", MODE_PRIVATE).edit().putInt("HighScore", gameRenderer.bestScore).commit();
	}
	
	
	@Override
	public void onResume() {
		

		// onResume follows onCreate, so gameRenderer exists here. The saved state is loaded before
		// super.onResume.
		loadGame();
		super.onResume();
	}

	public void postReset() {
		try {
			// The reset runs later on the main thread through GameResetHandler. Any exception
			// while posting is dropped.
			gameHandler.sendEmptyMessage(0);
		} catch (Exception e) {
		}
	}

	public void onGameFinished() {
		try {
			// Asks InterstitialHandler to show an ad on the main thread, which happens only if a
			// network is present.
			interstitialHandler.sendEmptyMessage(0);
		} catch (Exception e) {
		}
	}

	/**
	 * The three buttons: More opens the store listing, No does nothing beyond closing the dialog,
	 * and Yes finishes the activity.
	 */
	void showExitDialog() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.appicon).setTitle("Do you want to Exit?")
				.setPositiveButton("More", new MoreAppsListener(this))
				.setNeutralButton("No", new ExitNoListener(this))
				.setNegativeButton("Yes", new ExitYesListener(this)).show();

	}

	class ExitYesListener implements DialogInterface.OnClickListener {
		Start owner = null;

		ExitYesListener(Start pOwner) {
			owner = pOwner;
		}

		public void onClick(DialogInterface dialog, int which) {
			// finish only schedules the activity to close, so the two resets below still run.
			owner.finish();
			GameConfig.state = 0;
			owner.gameRenderer.scene.frameCount = 0;
		}
	}

	class ExitNoListener implements DialogInterface.OnClickListener {

		Start owner = null;

		ExitNoListener(Start pOwner) {
			owner = pOwner;
		}

		/**
		 * No action; an AlertDialog button press dismisses the dialog by itself.
		 */
		public void onClick(DialogInterface dialog, int which) {

		}
	}

	class MoreAppsListener implements DialogInterface.OnClickListener {
		Start owner = null;

		MoreAppsListener(Start pOwner) {
			owner = pOwner;
		}

		public void onClick(DialogInterface dialog, int which) {

			// ACTION_VIEW on this web URL lets the system choose an app to open the store listing.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
			owner.startActivity(i);
		}
	}

	/**
	 * When no ad is loaded, requestNewInterstitial requests one instead, so a later call may be
	 * able to show it.
	 */
	private void showInterstitial() {
	    // The null check lets this be called safely even if onCreate has not yet created the ad.
	    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
	        mInterstitialAd.show();
	    } else {
	        this.requestNewInterstitial();
	    }
	}

	private void requestNewInterstitial() {
		
	    // Request a new interstitial ad if one isn't already loaded.
	    if (!mInterstitialAd.isLoaded()) {
	        // The request is tagged for child-directed treatment. Loading is asynchronous, so
	        // isLoaded stays false until the ad arrives.
	        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
	        mInterstitialAd.loadAd(adRequest);
	    }

	}
	

}
