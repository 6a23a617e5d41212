/*
 * Runs every ad network adapter through the quit dialog's banner rotation and through the
 * interstitial path, against an AdServerStub whose config each test rewrites. The server starts
 * once for the class and its URL is published as a system property before any screen is built.
 * setUp resets each network's static failNext switch and AdBanner's static readiness flags,
 * because these statics outlive a test. A test writes a config with config(), opens the main menu,
 * forces a new banner with newQuitDialogBanner, then polls with waitFor until the expected view
 * type is shown.
 */
package com.zaldaren.adhandler;

import static com.zaldaren.ad.AdJobsTest.shown;
import static com.zaldaren.ad.AdJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.millennialmedia.android.MMAdView;
import com.transpera.sdk.android.videoad.TransperaAd;
import com.zaldaren.ad.AdBanner;
import com.zaldaren.ad.AdJobsTest;
import com.zaldaren.ad.AdLayout;
import com.zaldaren.adhandler.adapters.AdHandlerAdapter;
import com.zaldaren.adhandler.adapters.TransperaAdapter;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.pvnzoomfree.Host;
import com.zaldaren.pvnzoomfree.R;
import com.zaldaren.pvnzoomfree.activities.MainMenuScreen;
import com.zaldaren.stubs.AdServerStub;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ad network adapters in the banner rotation and as interstitials, against the
 * stand-in ad server and the SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AdaptersTest {
	/**
	 * Shared by every test in the class: started in startServer and stopped in stopServer, so a
	 * test only swaps its config with setConfig.
	 */
	private static AdServerStub server;

	// each network of getAdapter (107 is the own network's test): its id, the stand-in view it shows,
	// and the stand-in class whose failNext makes it answer "no ad"
	private static final Object[][] NETWORKS = {
			{ 101, com.google.ads.AdView.class },
			{ 102, com.millennialmedia.android.MMAdView.class },
			{ 103, com.inmobi.androidsdk.IMAdView.class },
			{ 104, com.smaato.soma.BannerView.class },
			{ 105, com.pontiflex.mobile.webview.sdk.AdManager.AdView.class, com.pontiflex.mobile.webview.sdk.AdManager.class },
			{ 111, com.transpera.sdk.android.videoad.TransperaAd.class },
			{ 113, com.nexage.android.NexageAdView.class },
			{ 118, com.greystripe.android.sdk.BannerView.class },
			{ 120, com.jumptap.adtag.JtAdView.class },
			{ 128, com.yume.android.sdk.YuMeAdView.class },
			{ 138, com.mopub.mobileads.MoPubView.class },
			{ 206, com.applovin.adview.AppLovinAdView.class },
			{ 207, com.inneractive.api.ads.InneractiveAd.class },
			{ 422, com.tapit.adview.AdView.class } };

	@BeforeClass
	public static void startServer() throws Exception {
		server = AdServerStub.start();
		// The URL is published before any test opens a screen, so the config fetched by the
		// screens in this class comes from this server.
		System.setProperty(AdServerStub.SETTING, server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		Host.registerMusic();
		// The switches are static, so one left on by a failed assertion in an earlier test would
		// make a network answer "no ad" in the next test.
		for (Object[] n : NETWORKS)
			failNext(n, false);
		// These AdBanner and AdHandlerData statics persist across tests; without the reset, a
		// waitFor on fullScreenAd_canShow could pass on an earlier test's value.
		AdBanner.config_ready = false;
		AdBanner.fullScreenAd_canShow = false;
		AdHandlerData.interstitialAdapter = null;
	}

	/** Sets the network's "no ad" switch; returns the switch as it was. */
	static boolean failNext(Object[] network, boolean fail) throws Exception {
		// The switch is read from the last class in the row. For most networks that is the view
		// class; the three-entry row names a separate class that owns failNext. getField needs a
		// public field, and getBoolean(null) reads it as a static.
		Field f = ((Class<?>) network[network.length - 1]).getField("failNext");
		boolean was = f.getBoolean(null);
		f.setBoolean(null, fail);
		// Returning the old value lets the rollover test see whether the network took its switch
		// when asked.
		return was;
	}

	/** Banner networks in this order (priorities 1, 2...), and one interstitial network. */
	static String config(int interId, int... ids) {
		// Example: config(111, 101, 102) gives networks id 101 with priority 1 and id 102 with
		// priority 2, both with the same params, keywords and location, and inter_networks holding
		// only id 111. With no ids the networks array is empty.
		StringBuilder n = new StringBuilder();
		for (int i = 0; i < ids.length; i++)
			n.append(i > 0 ? "," : "").append("{\"id\":" + ids[i] + ",\"priority\":" + (i + 1)
					+ ",\"param1\":\"1\",\"param2\":\"2\",\"keywords\":\"games\",\"location\":false}");
		return "{\"extra\":{\"refresh_rate\":600},\"networks\":[" + n + "],\"inter_networks\":[{\"id\":" + interId + ",\"param1\":\"1\"}]}";
	}

	static MainMenuScreen menu() throws InterruptedException {
		return AdJobsTest.menu().get();
	}

	/** Back on the main menu opens the quit dialog, whose onStart builds a new AdBanner.banner. */
	static AdHandlerLayout newQuitDialogBanner(MainMenuScreen menu) {
		// An open quit dialog is dismissed first, so the Back press below opens a new one whose
		// onStart builds the next banner.
		if (ShadowDialog.getLatestDialog() != null)
			ShadowDialog.getLatestDialog().dismiss();
		// The old banner's scheduler is stopped and its view detached, so its rotation stops and
		// the AdBanner.banner returned below can only be the one built by the new dialog.
		if (AdBanner.banner != null) {
			AdBanner.banner.scheduler.shutdownNow();
			if (AdBanner.banner.getParent() != null)
				((ViewGroup) AdBanner.banner.getParent()).removeView(AdBanner.banner);
			AdBanner.banner = null;
		}
		// Runs the main-looper work posted by the teardown before the key press.
		shadowOf(Looper.getMainLooper()).idle();
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second idle runs the dialog's show and onStart, which set AdBanner.banner.
		shadowOf(Looper.getMainLooper()).idle();
		return AdBanner.banner;
	}

	// each network named by the config shows its view in the quit dialog's banner; when it
	// answers "no ad" the rotation rolls over to the next network
	@Test
	public void everyNetworkShowsItsBannerAndRollsOverOnNoAd() throws Exception {
		MainMenuScreen m = menu();
		for (int k = 0; k < NETWORKS.length; k++) {
			// Network k fails and is followed by k + 1. The modulo pairs the last row (422) back
			// with the first (101), so each network fails once as priority 1 and shows once as
			// priority 2.
			Object[] failing = NETWORKS[k], next = NETWORKS[(k + 1) % NETWORKS.length];
			server.setConfig(config(102, (Integer) failing[0], (Integer) next[0]));
			failNext(failing, true);
			AdHandlerLayout banner = newQuitDialogBanner(m);
			// Success is judged by the type of the view shown, which is the next row's second
			// entry.
			waitFor(failing[0] + " rolls over to " + next[0], () -> ((Class<?>) next[1]).isInstance(shown(banner)));
			assertEquals(next[0], banner.activeNetwork.id);
			// failNext resets the switch and returns the old value. A false result means the
			// failing network consumed its switch, which proves the rotation asked it before
			// rolling over.
			assertFalse("an ad was asked of " + failing[0], failNext(failing, false));
		}
		// the window leaves (the host's report, which Robolectric does not send): the adapter lets go of its view
		AdHandlerLayout banner = AdBanner.banner;
		banner.dispatchWindowVisibilityChanged(View.GONE);
		assertNull(shown(banner));
		// Stops that banner's rotation so it cannot keep running into later tests.
		AdBanner.banner.scheduler.shutdownNow();
		AdBanner.banner = null;
	}

	// the config's interstitial network is prepared once the config is ready; the quit
	// dialog's "yes" asks for it at the next start, and AdBanner's message 7 shows it
	@Test
	public void interstitialIsPreparedAndShownByMessage7() throws Exception {
		// Banner network 101 and interstitial network 111, whose adapter is checked below to be a
		// TransperaAdapter.
		server.setConfig(config(111, 101));
		MainMenuScreen first = menu();
		waitFor("interstitial ready", () -> AdBanner.fullScreenAd_canShow);
		newQuitDialogBanner(first);
		// The quit dialog's "yes" only sets showInterstitialOnStartup; nothing is shown until the
		// next screen's message 7.
		ShadowDialog.getLatestDialog().findViewById(R.id.quitYes).performClick();
		assertTrue(AdBanner.showInterstitialOnStartup);
		AdBanner.banner.scheduler.shutdownNow();
		AdBanner.banner = null;

		// The flags are cleared by hand, as setUp does, so the second menu has to fetch the config
		// and prepare the interstitial again rather than reuse the first run's readiness.
		AdBanner.config_ready = false;
		AdBanner.fullScreenAd_canShow = false;
		MainMenuScreen next = menu();
		waitFor("interstitial ready again", () -> AdBanner.fullScreenAd_canShow);
		assertTrue(AdHandlerData.interstitialAdapter instanceof TransperaAdapter);
		// Message 7 should both show the ad over the new screen's content and clear the startup
		// flag.
		AdBanner.handler.sendEmptyMessage(7);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fullScreen(next) instanceof TransperaAd);
		assertFalse(AdBanner.showInterstitialOnStartup);
	}

	// rule: an interstitial network without an ad reports no readiness, and message 7 shows nothing
	@Test
	public void interstitialWithoutAdIsNeverShown() throws Exception {
		server.setConfig(config(111, 101));
		// Set before the screen is built, so the first interstitial request gets no ad.
		TransperaAd.failNext = true;
		MainMenuScreen m = menu();
		waitFor("interstitial asked", () -> AdHandlerData.interstitialAdapter instanceof TransperaAdapter);
		// waitFor only proves the adapter exists. The sleep and idle give the adapter's answer
		// time to arrive, so the false readiness below is not just a check made too early.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AdBanner.fullScreenAd_canShow);
		// The flag is forced on so message 7 is judged on readiness alone. It is static, so it is
		// turned off again afterwards.
		AdBanner.showInterstitialOnStartup = true;
		AdBanner.handler.sendEmptyMessage(7);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fullScreen(m) instanceof TransperaAd);
		AdBanner.showInterstitialOnStartup = false;
	}

	/** The last view added over the activity's content. */
	static View fullScreen(Activity a) {
		ViewGroup content = a.findViewById(android.R.id.content);
		// With no children, getChildAt(-1) returns null, which the instanceof checks treat as
		// nothing shown.
		return content.getChildAt(content.getChildCount() - 1);
	}

	// the own network's ad while AdHandlerData's manager has no config yet
	@Test
	public void ownNetworkShowsWhileAdHandlerDataHasNoConfig() throws Exception {
		server.setConfig(config(102, 107));
		MainMenuScreen m = menu();
		AdHandlerManager had = AdHandlerData.admanager;
		// The shared manager is replaced with one that has no config yet. It is restored in
		// finally, so later tests get the configured manager even when waitFor fails.
		AdHandlerData.admanager = new AdHandlerManager(new WeakReference<Context>(m), "app", "android", 320, 50, "1.0");
		try {
			AdHandlerLayout banner = newQuitDialogBanner(m);
			// AdLayout is the view of the own network, id 107 in this config.
			waitFor("own ad shown", () -> shown(banner) instanceof AdLayout);
		} finally {
			AdHandlerData.admanager = had;
		}
	}

	// a Millennial interstitial prepared again from a new screen shows on that screen
	@Test
	public void mmediaInterstitialPreparedAgainShowsOnTheNewScreen() throws Exception {
		server.setConfig(config(102, 101));
		MainMenuScreen first = menu();
		// One Adnetwork is handed to two adapters on two screens. The second screen is built
		// directly, so the assertion shows the second prepare attaches to the new screen rather
		// than the first.
		Adnetwork inter = AdHandlerData.admanager.getInterNetworkById(102);
		AdHandlerAdapter.getAdapter(first, inter, null).prepareInterstitialAd();
		shadowOf(Looper.getMainLooper()).idle();
		MainMenuScreen next = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
		AdHandlerAdapter adapter = AdHandlerAdapter.getAdapter(next, inter, null);
		adapter.prepareInterstitialAd();
		shadowOf(Looper.getMainLooper()).idle();
		adapter.showInterstitialAd();
		assertTrue(fullScreen(next) instanceof MMAdView);
	}
}
