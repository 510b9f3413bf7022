package com.lornetra.bottleshootreal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * Exit screen. The close image only finishes this activity, and the other image opens Start. The
 * ad web view is shown only while a network is available.
 */
public class Exitapps extends Activity {
	public static String tag="r";
	private WebView adswebs;
	private int scrwidths;
	ImageView imbackapps,overbackapps;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exitpas);
		overbackapps = (ImageView) findViewById(R.id.imgvclose);
		imbackapps = (ImageView) findViewById(R.id.shaoeapps);
		overbackapps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imbackapps.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				Intent inters = new Intent(Exitapps.this, Start.class);
				inters.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				inters.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(inters);
				finish();
				
			}
		});
		// Any failure while setting up the web view is swallowed, so the screen still opens
		// without it.
		try {
			
			adswebs = (WebView)findViewById(R.id.adawebs);
			final Display diplayers = getWindowManager().getDefaultDisplay();
			scrwidths = diplayers.getWidth();
			if(Global.internetonoff(getApplicationContext())){
				ViewGroup.LayoutParams paremlayouts = adswebs.getLayoutParams();
				adswebs.setLayoutParams(paremlayouts);	
				adswebs.getSettings().setJavaScriptEnabled(true);
				adswebs.getSettings().setLoadWithOverviewMode(true);
				adswebs.getSettings().setUseWideViewPort(true);
				adswebs.getSettings().setDomStorageEnabled(true);
				adswebs.setBackgroundColor(Color.TRANSPARENT);
				adswebs.setVisibility(View.VISIBLE);
			}else{
				// With no connection, the view is removed from the layout rather than left as an
				// empty area.
				adswebs.setVisibility(View.GONE);
			}
				
		} catch (Exception e) {
			
		}
	}
}
