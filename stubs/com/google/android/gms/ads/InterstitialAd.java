package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's interstitial (no ad service and no network here): a request makes
 * an ad ready at once; showing it counts it and closes it at once through the listener.
 */
public class InterstitialAd {
	/** Requests and shows in this process, for the tests. */
	public static int requested, shown;
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(AdRequest request) {
		requested++;
		// The ad library instead loads in the background and calls onAdLoaded when ready.
		loaded = adUnitId != null;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		shown++;
		loaded = false;
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
