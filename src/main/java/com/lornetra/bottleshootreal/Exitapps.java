/*
 * Shows an exit screen with two image buttons and a WebView. The close image finishes only this
 * activity, while the play image starts Start and then finishes this one. The WebView is set up
 * and shown only when Global.internetonoff reports a network, and is hidden otherwise.
 */
package com.lornetra.bottleshootreal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

public class Exitapps extends Activity {
	public static String tag="r";
	private WebView adWebView;
	private int screenWidth;
	ImageView playImage,closeImage;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exitpas);
		closeImage = findViewById(R.id.imgvclose);
		playImage = findViewById(R.id.shaoeapps);
		closeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		playImage.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Exitapps.this, Start.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				
			}
		});
		// Both click listeners are attached before this block, so if WebView setup throws, the
		// exception is dropped and the buttons still work.
		try {
			
			adWebView = findViewById(R.id.adawebs);
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			if(Global.internetonoff(getApplicationContext())){
				adWebView.setLayoutParams(adWebView.getLayoutParams());
				adWebView.getSettings().setJavaScriptEnabled(true);
				adWebView.getSettings().setLoadWithOverviewMode(true);
				adWebView.getSettings().setUseWideViewPort(true);
				adWebView.getSettings().setDomStorageEnabled(true);
				adWebView.setBackgroundColor(Color.TRANSPARENT);
				adWebView.setVisibility(View.VISIBLE);
			}else{
				// GONE rather than INVISIBLE, so the offline WebView takes no space in the layout.
				adWebView.setVisibility(View.GONE);
			}
				
		} catch (Exception e) {
			
		}
	}
}
