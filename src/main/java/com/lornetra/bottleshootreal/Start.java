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

/**
 * Game activity. The game state lives in GameConfig and gameRenderer, is written to the "X"
 * preferences on every pause and is read back on every resume.
 */
public class Start extends Activity {

	private static Context appContext; // Activity context used when saving settings.
	private ProgressDialog mProgressDialog;
	int lastKeyCode = 0;
	GameRenderer gameRenderer = null;
	
	int requestCode = 5001;
	
	private InterstitialAd mInterstitialAd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	
		// Kept statically so that onPause saves settings through this context.
		appContext = this;

		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.game);
		
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
	    // Closing an interstitial requests the next one, so an ad can be ready for a later call.
	    mInterstitialAd.setAdListener(new AdListener() {
	        @Override
	        public void onAdClosed() {
	            startGame();
	        }
	    });
	    // Preloads the first interstitial.
	    startGame();
		
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		GameConfig.screenWidth = w.getDefaultDisplay().getWidth();
		GameConfig.screenHeight = w.getDefaultDisplay().getHeight();
		
		gameRenderer = new GameRenderer(this);
		VortexView view = (VortexView) this.findViewById(R.id.vortexview);
		view.setRenderer(gameRenderer);
		view.setGameRenderer(gameRenderer);
		
		try {
			
			// Failure to start the fetch is ignored, so onCreate still finishes.
			new ConfigFetcher().execute("com.examplestudio.king.archery.bird.hunting");
		} catch (Exception e) {
			
		}
		
	}
	
	
	/**
	 * Both handlers are bound to the looper of the thread that builds the activity (the main
	 * thread). postReset and postInterstitial therefore run their work on that thread, whichever
	 * thread calls them.
	 */
	Handler gameHandler = new GameResetHandler(this);
	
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
	 * The ad is shown only when online. Any exception is printed and dropped.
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
	 * Back. Back only changes GameConfig.screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		Log.d("----------------=>  " + keyCode, "   -----------    ");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch(GameConfig.screen){
			case 0:
			case 3:
				// Screen 100 does not survive a restart, because loadGame turns it back into 3.
				GameConfig.screen = 100;
				break;
			case 1:
				// The next screen depends on whether breakingBottle has reached targetBottle.
				if(gameRenderer.targetBottle <=gameRenderer.breakingBottle){
					GameConfig.screen = 11;
				}else{
					GameConfig.screen = 8;
				}
				
				break;
			case 5: //pause
				GameConfig.screen = 3;
				gameRenderer.isPause = true;
				// This turns the start timestamp into elapsed milliseconds. A start of 10,000
				// paused at 25,000 stores 15,000.
				gameRenderer.startGTime = System.currentTimeMillis()
						- gameRenderer.startGTime;
				break;
			default:
				GameConfig.screen = 3;
				break;
			}
			

		} else {

			// Holds the non-Back key being held down and goes back to 0 when it is released.
			lastKeyCode = keyCode;

			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			return false;
		} else {

			lastKeyCode = 0;

			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		// Settings and game state are saved before super.onPause.
		GameConfig.saveSettings(appContext);
		saveGame();
		super.onPause();
	}

	/**
	 * Every key written here must match loadGame exactly. Per-index keys are built as name plus
	 * index, for example "mStonex0" and "mStonex1". A running game (screen 5) is frozen first in
	 * the same way Back does it.
	 */
	void saveGame()
	{
		int i;
		if (GameConfig.screen == 5)
		{
			gameRenderer.startGTime =System.currentTimeMillis() - gameRenderer.startGTime;
			gameRenderer.isPause = true;
			GameConfig.screen = 3;
		}
		// resumeCounter is always stored as 0.
		gameRenderer.resumeCounter = 0;
		GameConfig.saveSettings(gameRenderer.context);
		SharedPreferences sd = getSharedPreferences("X",MODE_PRIVATE);
		SharedPreferences.Editor editor =  sd.edit();
		editor.putInt("screen", GameConfig.screen);
		editor.putBoolean("setValue", GameConfig.setValue);
		editor.putInt("resumeCounter", gameRenderer.resumeCounter);
		editor.putInt("BreakingBottle", gameRenderer.breakingBottle);
		editor.putInt("TargetBottle", gameRenderer.targetBottle);
		editor.putInt("HighScore", gameRenderer.highScore);
		editor.putInt("Level", gameRenderer.level);
		editor.putInt("throughtC", gameRenderer.throughtC);
		editor.putInt("throughtL", gameRenderer.throughtL);
		editor.putInt("incCounter", gameRenderer.incCounter);
		editor.putInt("starcounter", gameRenderer.starCounter);
		editor.putLong("startGTime", gameRenderer.startGTime);
		editor.putBoolean("isPause", gameRenderer.isPause);
		
		for (i = 0; i < gameRenderer.stones.length; i++) 
		{
			editor.putFloat("mStonex" + i,gameRenderer.stones[i].x);
			editor.putFloat("mStoney" + i,gameRenderer.stones[i].y);
			editor.putFloat("mStonez" + i,gameRenderer.stones[i].z);
			editor.putFloat("mStonevx" + i,gameRenderer.stones[i].vx);
			editor.putFloat("mStonevy" + i,gameRenderer.stones[i].vy);
			editor.putFloat("mStonevz" + i,gameRenderer.stones[i].vz);
			editor.putBoolean("mStoneisUsed" + i,gameRenderer.stones[i].isUsed);
		}
		for (i = 0; i < gameRenderer.bottles.length; i++) {
			editor.putBoolean("mBottleisBlast" + i, gameRenderer.bottles[i].isBlast);
			editor.putInt("mBottletype" + i,gameRenderer.bottles[i].type);
			editor.putInt("mBottleSheld" + i,gameRenderer.bottles[i].sheld);
			editor.putInt("mBottleWakeUpCounter" + i,gameRenderer.bottles[i].wakeUpCounter);
			editor.putInt("mBottlespark" + i,gameRenderer.bottles[i].spark);
			editor.putFloat("mBottlex" + i,gameRenderer.bottles[i].x);
			editor.putFloat("mBottley" + i,gameRenderer.bottles[i].y);
			editor.putFloat("mBottledy" + i,gameRenderer.bottles[i].dy);
			editor.putFloat("mBottledvy" + i,gameRenderer.bottles[i].dvy);
		}
		for (i = 0; i < gameRenderer.animations.length; i++) 
		{
			editor.putInt("mAnimationimg" + i,gameRenderer.animations[i].img);
			editor.putInt("mAnimationrotetion" + i,gameRenderer.animations[i].rotetion);
			editor.putFloat("mAnimationx" + i,gameRenderer.animations[i].x);
			editor.putFloat("mAnimationy" + i,gameRenderer.animations[i].y);
			editor.putFloat("mAnimationvx" + i,gameRenderer.animations[i].vx);
			editor.putFloat("mAnimationvy" + i,gameRenderer.animations[i].vy);
		}
		// commit writes synchronously, so the state is stored before the pause completes.
		editor.commit();
	}
	/**
	 * A missing key keeps the field's current value, except screen, which defaults to 0. If an
	 * array is longer than when it was saved, the extra indices keep their current values.
	 */
	void loadGame() {
		SharedPreferences sd = getSharedPreferences("X",MODE_PRIVATE);
		GameConfig.screen = sd.getInt("screen", 0);
		GameConfig.setValue = sd.getBoolean("setValue",GameConfig.setValue);
		gameRenderer.resumeCounter = sd.getInt("resumeCounter",gameRenderer.resumeCounter);
		gameRenderer.breakingBottle = sd.getInt("BreakingBottle",gameRenderer.breakingBottle);
		gameRenderer.targetBottle = sd.getInt("TargetBottle",gameRenderer.targetBottle);
		gameRenderer.highScore = sd.getInt("HighScore",gameRenderer.highScore);
		gameRenderer.level = sd.getInt("Level",gameRenderer.level);
		gameRenderer.throughtC = sd.getInt("throughtC",gameRenderer.throughtC);
		gameRenderer.throughtL = sd.getInt("throughtL",gameRenderer.throughtL);
		gameRenderer.incCounter = sd.getInt("incCounter",gameRenderer.incCounter);
		gameRenderer.starCounter = sd.getInt("starcounter",gameRenderer.starCounter);
		gameRenderer.startGTime = sd.getLong("startGTime",gameRenderer.startGTime);
		gameRenderer.isPause = sd.getBoolean("isPause",gameRenderer.isPause);
		int i;
		for (i = 0; i < gameRenderer.stones.length; i++) 
		{
			gameRenderer.stones[i].x = sd.getFloat("mStonex" + i,gameRenderer.stones[i].x);
			gameRenderer.stones[i].y = sd.getFloat("mStoney" + i,gameRenderer.stones[i].y);
			gameRenderer.stones[i].z = sd.getFloat("mStonez" + i,gameRenderer.stones[i].z);
			gameRenderer.stones[i].vx = sd.getFloat("mStonevx" + i,gameRenderer.stones[i].vx);
			gameRenderer.stones[i].vy = sd.getFloat("mStonevy" + i,gameRenderer.stones[i].vy);
			gameRenderer.stones[i].vz = sd.getFloat("mStonevz" + i,gameRenderer.stones[i].vz);
			gameRenderer.stones[i].isUsed = sd.getBoolean("mStoneisUsed" + i,gameRenderer.stones[i].isUsed);
			}
		for (i = 0; i < gameRenderer.bottles.length; i++) 
		{
			gameRenderer.bottles[i].isBlast = sd.getBoolean("mBottleisBlast" + i,gameRenderer.bottles[i].isBlast);
			gameRenderer.bottles[i].type = sd.getInt("mBottletype" + i,gameRenderer.bottles[i].type);
			gameRenderer.bottles[i].sheld = sd.getInt("mBottleSheld" + i,gameRenderer.bottles[i].sheld);
			gameRenderer.bottles[i].wakeUpCounter = sd.getInt("mBottleWakeUpCounter" + i,gameRenderer.bottles[i].wakeUpCounter);
			gameRenderer.bottles[i].spark = sd.getInt("mBottlespark" + i,gameRenderer.bottles[i].spark);
			gameRenderer.bottles[i].x = sd.getFloat("mBottlex" + i,gameRenderer.bottles[i].x);
			gameRenderer.bottles[i].y = sd.getFloat("mBottley" + i,gameRenderer.bottles[i].y);
			gameRenderer.bottles[i].dy = sd.getFloat("mBottledy" + i,gameRenderer.bottles[i].dy);
			gameRenderer.bottles[i].dvy = sd.getFloat("mBottledvy" + i,gameRenderer.bottles[i].dvy);
		}
		for (i = 0; i < gameRenderer.animations.length; i++) {
			gameRenderer.animations[i].img =  sd.getInt("mAnimationimg" + i,gameRenderer.animations[i].img);
			gameRenderer.animations[i].rotetion = sd.getInt("mAnimationrotetion" + i,gameRenderer.animations[i].rotetion);
			gameRenderer.animations[i].x =  sd.getFloat("mAnimationx" + i,gameRenderer.animations[i].x);
			gameRenderer.animations[i].y =  sd.getFloat("mAnimationy" + i,gameRenderer.animations[i].y);
			gameRenderer.animations[i].vx =  sd.getFloat("mAnimationvx" + i,gameRenderer.animations[i].vx);
			gameRenderer.animations[i].vy =  sd.getFloat("mAnimationvy" + i,gameRenderer.animations[i].vy);
		
		}
		if(GameConfig.screen == 100){
			GameConfig.screen = 3;
		}
	}
	
	public void enterMenuState()
	{
		GameConfig.screen = 4;
	}
	
	
	@Override
	public void onResume() {
		

		// Runs on every resume, including the first after onCreate, and always after gameRenderer
		// exists.
		loadGame();
		super.onResume();
	}

	public void postReset() {
		try {
			gameHandler.sendEmptyMessage(0);
		} catch (Exception e) {
		}
	}

	public void postInterstitial() {
		try {
			interstitialHandler.sendEmptyMessage(0);
		} catch (Exception e) {
		}
	}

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
			// finish only schedules the close, so the next lines still run. onPause then saves
			// screen 0.
			owner.finish();
			GameConfig.screen = 0;
			owner.gameRenderer.game.counter = 0;
		}
	}

	class ExitNoListener implements DialogInterface.OnClickListener {

		Start owner = null;

		ExitNoListener(Start pOwner) {
			owner = pOwner;
		}

		public void onClick(DialogInterface dialog, int which) {

		}
	}

	class MoreAppsListener implements DialogInterface.OnClickListener {
		Start owner = null;

		MoreAppsListener(Start pOwner) {
			owner = pOwner;
		}

		public void onClick(DialogInterface dialog, int which) {

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
			owner.startActivity(i);
		}
	}

	/**
	 * When no ad is loaded, startGame requests one instead, so a later call may be able to show
	 * it.
	 */
	private void showInterstitial() {
	    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
	        mInterstitialAd.show();
	    } else {
	        this.startGame();
	    }
	}

	private void startGame() {
		
	    // Request a new interstitial ad if one isn't already loaded.
	    if (!mInterstitialAd.isLoaded()) {
	        // Every request is tagged for child-directed treatment.
	        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
	        mInterstitialAd.loadAd(adRequest);
	    }

	}
	

}
