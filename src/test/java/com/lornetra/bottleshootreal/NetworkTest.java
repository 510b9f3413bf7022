/*
 * Uses Robolectric's connectivity shadow to switch the active network between tests, and the
 * stubbed InterstitialAd's static counters to see how often Start requests and shows ads. Start
 * requests one ad when created whatever the network, but shows one at a round's end only when
 * online.
 */
package com.lornetra.bottleshootreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The interstitial, the Exitapps screen, the config fetch and the network check. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	ConnectivityManager connectivity;

	@Before
	public void online() {
		connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		network(NetworkInfo.State.CONNECTED);
		// Static counters outlive each test, so they are cleared first.
		InterstitialAd.requested = InterstitialAd.shown = 0;
	}

	void network(NetworkInfo.State state) {
		// null means no active network at all, which differs from a disconnected one.
		shadowOf(connectivity).setActiveNetworkInfo(state == null ? null
				: ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	int adsShownAtARoundsEnd() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		assertEquals(1, InterstitialAd.requested);
		GlHost host = new GlHost(start);
		host.frames(121);
		host.tap(0, -0.35f); // New Game
		// 21 seconds back makes the next frame end the round.
		start.gameRenderer.startTime = System.currentTimeMillis() - 21000;
		host.frames(1);
		// Runs work posted to the main thread before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		return InterstitialAd.shown;
	}

	@Test
	public void interstitialShownAtARoundsEndOnlyOnline() {
		assertEquals(1, adsShownAtARoundsEnd());
		// The stub closes the ad at once, and Start's close handler loads another.
		assertEquals(2, InterstitialAd.requested); // closing it asked for the next one
		network(null);
		InterstitialAd.requested = InterstitialAd.shown = 0;
		assertEquals(0, adsShownAtARoundsEnd());
	}

	@Test
	public void exitappsImages() {
		Exitapps exit = Robolectric.buildActivity(Exitapps.class).setup().get();
		// adawebs is shown online and hidden with no network.
		assertEquals(View.VISIBLE, exit.findViewById(R.id.adawebs).getVisibility());
		// shaoeapps starts Start and finishes Exitapps; imgvclose only finishes it.
		exit.findViewById(R.id.shaoeapps).performClick();
		Intent next = shadowOf(exit).getNextStartedActivity();
		assertEquals(Start.class.getName(), next.getComponent().getClassName());
		assertTrue(exit.isFinishing());

		network(null);
		exit = Robolectric.buildActivity(Exitapps.class).setup().get();
		assertEquals(View.GONE, exit.findViewById(R.id.adawebs).getVisibility());
		exit.findViewById(R.id.imgvclose).performClick();
		assertTrue(exit.isFinishing());
		assertEquals(null, shadowOf(exit).getNextStartedActivity());
	}

	@Test
	public void configFetchTakesTheFieldAfterTheFirstHash() throws Exception {
		GameConfig.promoPackage = "before";
		File config = folder.newFile();
		Files.writeString(config.toPath(), "no hash here");
		// Called directly, so the fetch runs on the test thread and the result can be checked at
		// once.
		new ConfigFetcher().doInBackground(config.toURI().toString());
		assertEquals("before", GameConfig.promoPackage);
		// An argument that is not a URL leaves the value unchanged and throws nothing out.
		new ConfigFetcher().doInBackground("com.examplestudio.king.archery.bird.hunting");
		assertEquals("before", GameConfig.promoPackage);
		Files.writeString(config.toPath(), "a#b#c");
		new ConfigFetcher().doInBackground(config.toURI().toString());
		// Of a#b#c only b, between the first and second hash, is kept.
		assertEquals("b", GameConfig.promoPackage);
	}

	@Test
	public void internetOnlyForAConnectedOrConnectingNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		// Connected and connecting count as online; disconnected and no network do not.
		assertTrue(Global.internetonoff(context));
		network(NetworkInfo.State.CONNECTING);
		assertTrue(Global.internetonoff(context));
		network(NetworkInfo.State.DISCONNECTED);
		assertFalse(Global.internetonoff(context));
		network(null);
		assertFalse(Global.internetonoff(context));
	}
}
