/*
 * Drives the ad library end to end under Robolectric against a local HTTP server that is started
 * once per class and announced through a system property. Each test builds the main menu or the
 * game screen, waits for the config, then checks the server's counts (requests, impressions,
 * clicks) and the views and activities that appear. Static state such as AdBanner's banners,
 * AdHandlerData.admanager and AdManager's fetched flag survives between tests, so setUp resets the
 * server and stops banner schedulers first. Background threads are awaited by polling, and
 * scheduled retries are taken out of executor queues and run at once.
 */
package com.zaldaren.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.millennialmedia.android.MMAdView;
import com.zaldaren.ad.obj.ExtendableActivity;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.adhandler.AdHandlerManager;
import com.zaldaren.adhandler.PopupAdHandlerLayout;
import com.zaldaren.adhandler.PopupBannerLayout;
import com.zaldaren.adhandler.obj.PopupActivity;
import com.zaldaren.adhandler.obj.PopupActivityEx;
import com.zaldaren.crossreference.AdBannerCRActivity;
import com.zaldaren.crossreference.utils.CRConfigPrefencesHelper;
import com.zaldaren.pvnzoomfree.Game;
import com.zaldaren.pvnzoomfree.GameParameters;
import com.zaldaren.pvnzoomfree.Host;
import com.zaldaren.pvnzoomfree.R;
import com.zaldaren.pvnzoomfree.activities.MainActivity;
import com.zaldaren.pvnzoomfree.activities.MainMenuScreen;
import com.zaldaren.pvnzoomfree.menu.Menu;
import com.zaldaren.pvnzoomfree.menu.MenuPagesList;
import com.zaldaren.pvnzoomfree.utils.Preferences;
import com.zaldaren.stubs.AdServerStub;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Stub;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ad code against the stand-in ad server: config, banners, own-network ads, popups and the
 * cross-reference page (the interstitial is AdaptersTest's interstitialIsPreparedAndShownByMessage7).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AdJobsTest {
	private static AdServerStub server;
	/**
	 * One GL10 object serves every surface and frame call made to the game renderer.
	 */
	private static final GL10 gl = GL10Stub.create();

	@BeforeClass
	public static void startServer() throws Exception {
		server = AdServerStub.start();
		// The server's URL is published under AdServerStub.SETTING before any test builds a
		// screen.
		System.setProperty(AdServerStub.SETTING, server.url());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		Host.registerMusic();
		// Default config: refresh rate 600, with networks 107 and then 102 by priority.
		server.setConfig(config(600, 107, 102));
		server.setNoAd(false);
		// failNext is static and a test may leave it true, so it is cleared here.
		MMAdView.failNext = false;
		// Stopping the banners before clearing the counts keeps a leftover rotation from adding to
		// this test's counts.
		stopBanners();
		server.clearCounts();
	}

	@After
	public void stopBanners() {
		// the host stops the shared banners' rotations (also those earlier tests left)
		for (AdHandlerLayout l : new AdHandlerLayout[] { AdBanner.banner, AdBanner.banner_Gravity, AdPopup.banner })
			if (l != null)
				l.scheduler.shutdownNow();
		// banner_Gravity is stopped but not cleared; the other two are set to null so the next
		// screen makes new ones.
		AdBanner.banner = null;
		AdPopup.banner = null;
	}

	/**
	 * Builds a config JSON in which each id is a network whose priority is its position, starting
	 * at 1, plus a fixed interstitial network 102. config(600, 107, 102) gives 107 with priority 1
	 * and 102 with priority 2; config(600) gives an empty network list.
	 */
	static String config(int refresh, int... ids) {
		StringBuilder n = new StringBuilder();
		for (int i = 0; i < ids.length; i++)
			n.append(i > 0 ? "," : "").append("{\"id\":" + ids[i] + ",\"priority\":" + (i + 1) + ",\"param1\":\"p\",\"location\":false}");
		return "{\"extra\":{\"refresh_rate\":" + refresh + ",\"ads_free_rate\":60},\"networks\":[" + n
				+ "],\"inter_networks\":[{\"id\":102,\"param1\":\"i\"}]}";
	}

	/**
	 * Polls done up to 500 times, each round sleeping 20 ms of real time and advancing the main
	 * looper 20 ms, so background threads progress and their posted main-thread work runs; it
	 * fails after about 10 s.
	 */
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out: " + what, i < 500);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The main menu, with the config fetched by AdBanner.initializeAd. */
	public static ActivityController<MainMenuScreen> menu() throws InterruptedException {
		ActivityController<MainMenuScreen> c = Robolectric.buildActivity(MainMenuScreen.class).setup();
		// setup runs create, start and resume, but the config arrives on another thread, so both
		// the flag and the manager's extra are awaited.
		waitFor("config ready", () -> AdBanner.config_ready && AdHandlerData.admanager.getExtra() != null);
		return c;
	}

	/** The back key on the main menu opens the quit dialog with AdBanner.banner. */
	static AdHandlerLayout quitDialogBanner(MainMenuScreen menu) {
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// The dialog must be showing before its window's visibility is dispatched.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the host's part: the window manager shows the dialog's window
		ShadowDialog.getLatestDialog().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		return AdBanner.banner;
	}

	public static View shown(ViewGroup banner) {
		// A banner shows at most one ad view: one child is the ad, and none means the default
		// banner.
		return banner.getChildCount() == 1 ? banner.getChildAt(0) : null;
	}

	@Test
	public void mainMenuFetchesConfigAndSetsBannerSize() throws Exception {
		// Both are reset so the size and the config checked below come from this menu and not from
		// an earlier test.
		AdBanner.config_ready = false;
		AdBanner.initBannerSize(0, 0);
		MainMenuScreen m = menu().get();
		assertTrue(server.hits("/adhandler/config?app=pandas_vs_ninjas_android_opt&platform=android&version=1.0&") > 0);
		// Exactly one hit: the first-start statistic is sent once, not on every config fetch.
		waitFor("first-start statistic", () -> server.hits("/internal/download/?platform=android&app=pandas_vs_ninjas_android_opt") == 1);
		assertEquals(m.getResources().getDimensionPixelSize(R.dimen.banner_layout_height), AdBanner.BANNER_HEIGHT);
		assertEquals(m.getResources().getDimensionPixelSize(R.dimen.banner_layout_width), AdBanner.BANNER_WIDTH);
		assertEquals(600, AdHandlerData.admanager.getExtra().refreshRate);
	}

	// a failed config fetch leaves getExtra() null and the default banner, and is retried
	// (AdHandlerData's after 20 s, the banner's after 30 s: the test runs the queued retries at once)
	@Test
	public void configFailureKeepsExtraNullAndRetries() throws Exception {
		server.setConfig(null);
		// With admanager cleared, this menu's fetch starts anew and fails against the null config.
		AdHandlerData.admanager = null;
		AdBanner.config_ready = false;
		MainMenuScreen m = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
		AdHandlerLayout banner = quitDialogBanner(m);
		// AdHandlerData's scheduler is private and static, so it is read through reflection.
		Field f = AdHandlerData.class.getDeclaredField("scheduler");
		f.setAccessible(true);
		ScheduledThreadPoolExecutor data = (ScheduledThreadPoolExecutor) f.get(null), own = (ScheduledThreadPoolExecutor) banner.scheduler;
		// Retries are told apart by their remaining delay: AdHandlerData's falls in (10, 20] s and
		// the banner's in (20, 30] s.
		waitFor("both retries queued", () -> due(data, 10, 20) != null && due(own, 20, 30) != null);
		assertNull(AdHandlerData.admanager.getExtra());
		assertNull(banner.mExtra);
		assertFalse(AdBanner.config_ready);
		// The default banner is a background with no ad child.
		assertNotNull(banner.getBackground());
		assertEquals(0, banner.getChildCount());
		server.setConfig(config(600, 107));
		// The data retry runs first, so the config is ready when the banner's retry runs.
		runNow(data, due(data, 10, 20));
		waitFor("config ready", () -> AdBanner.config_ready);
		runNow(own, due(own, 20, 30));
		waitFor("own ad shown", () -> shown(banner) instanceof AdLayout);
	}

	/** The task the executor has due in (min, max] seconds, or null. */
	static Runnable due(ScheduledThreadPoolExecutor e, long min, long max) {
		// Each queued task is a Delayed; getDelay truncates to whole seconds, so 19.9 s left reads
		// 19, and a bound of (10, 20] skips a task due in exactly 10.
		for (Runnable r : e.getQueue()) {
			long due = ((Delayed) r).getDelay(TimeUnit.SECONDS);
			if (due > min && due <= max)
				return r;
		}
		return null;
	}

	/** Runs a queued task now instead of when due (the test stands for the clock). */
	static void runNow(ScheduledThreadPoolExecutor e, Runnable task) {
		// remove fails if the task has already run or been taken, so the assert catches a race;
		// run then executes it on the test thread.
		assertTrue(e.remove(task));
		task.run();
	}

	@Test
	public void quitDialogBannerShowsOwnAdCountsImpressionRefreshesAndCountsClick() throws Exception {
		// A 1 s rate in the ad params, separate from the config's 600, drives the reload checked
		// below.
		server.setRefreshRate(1);
		Field fetched = AdManager.class.getDeclaredField("paramsFetched");
		fetched.setAccessible(true);
		// paramsFetched is static; clearing it makes this banner fetch the params again, so the 1
		// s rate applies.
		fetched.set(null, false);
		MainMenuScreen m = menu().get();
		AdHandlerLayout banner = quitDialogBanner(m);
		waitFor("own ad shown", () -> shown(banner) instanceof AdLayout);
		AdLayout ad = (AdLayout) shown(banner);
		waitFor("impression", () -> server.statCount("impression", "house") == 1);
		assertTrue(server.statCount("request", "107") > 0);
		assertNull(banner.getBackground());
		WebView web = (WebView) ad.getChildAt(0);
		// The ad's HTML loads its image from the test server.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(server.url() + "/banner.png"));
		// the 480x100 image is scaled to the 50 px banner height: 240 dp wide
		int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, m.getResources().getDisplayMetrics());
		assertEquals(w, web.getLayoutParams().width);
		// the params' refresh rate (1 s) reloads the same AdLayout
		Object first = shadowOf(web).getLastLoadDataWithBaseURL();
		// != compares identity, so any new load record ends the wait, even one with identical
		// HTML.
		waitFor("reload", () -> shadowOf(web).getLastLoadDataWithBaseURL() != first);
		assertSame(ad, shown(banner));
		// a tap, then the window leaves: a click
		long t = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		// the host's part: the ad's page covers the dialog's window
		ShadowDialog.getLatestDialog().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
		waitFor("click", () -> server.statCount("click", "house") == 1);
	}

	// a network without an ad rolls over to the next by priority; all failing shows the default banner
	@Test
	public void failingNetworksRollOverThenDefaultBanner() throws Exception {
		// A refresh rate of 1 gives rotations every second, and setNoAd makes the own network 107
		// answer without an ad.
		server.setConfig(config(1, 107, 102));
		server.setNoAd(true);
		MainMenuScreen m = menu().get();
		AdHandlerLayout banner = quitDialogBanner(m);
		waitFor("rolled over to 102", () -> shown(banner) instanceof MMAdView);
		waitFor("requests and impression", () -> server.statCount("request", "107") == 1
				&& server.statCount("request", "102") == 1 && server.statCount("impression", "102") == 1);
		// No house impression: network 107 never showed anything.
		assertEquals(0, server.statCount("impression", "house"));
		// all fail: the next rotation ends on the default banner
		MMAdView.failNext = true;
		waitFor("default banner", () -> banner.getChildCount() == 0 && banner.getBackground() != null);
		// Counted with >= because the rotations keep running.
		waitFor("both asked again", () -> server.statCount("request", "107") >= 2 && server.statCount("request", "102") >= 2);
	}

	// networks by priority, rollover to the next untried, null when used up; statistics take null
	@Test
	public void managerOrdersNetworksByPriorityAndRollsOver() throws Exception {
		// Priorities 3, 1, 2 in list order; the manager must sort them to 107, 120, 102.
		server.setConfig("{\"extra\":{\"refresh_rate\":5},\"networks\":[{\"id\":102,\"priority\":3},{\"id\":107,\"priority\":1},{\"id\":120,\"priority\":2}]}");
		AdHandlerManager manager = new AdHandlerManager(new WeakReference<>(RuntimeEnvironment.getApplication()), "app", "android", 320, 50, "1.0");
		manager.updateServerConfig();
		assertEquals(107, manager.getNetwork().id);
		// getRollover returns the next untried network after the current one, and null once all
		// are used.
		assertEquals(120, manager.getRollover().id);
		assertEquals(102, manager.getRollover().id);
		assertNull(manager.getRollover());
		// resetRollover starts again from the highest priority.
		manager.resetRollover();
		assertEquals(107, manager.getRollover().id);
		assertEquals(107, manager.getNetwork().id);
		// This config has no inter_networks, so the result is -1.
		assertEquals(-1, manager.getFirstInterNetworkID());
		// A null network still sends a click statistic, with an empty network id.
		manager.doClickRequest(null);
		waitFor("click without network", () -> server.statCount("click", "") == 1);
	}

	@Test
	public void ownAdClickOpensExtendableActivityAndMarketLinksTheMarket() throws Exception {
		MainMenuScreen m = menu().get();
		AdHandlerLayout banner = quitDialogBanner(m);
		waitFor("own ad shown", () -> shown(banner) instanceof AdLayout);
		WebView web = (WebView) ((AdLayout) shown(banner)).getChildAt(0);
		String click = server.url() + "/click";
		// true means the WebView does not load the click itself, and the app opens its own page
		// instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, click));
		Intent page = shadowOf(m).getNextStartedActivity();
		assertEquals(ExtendableActivity.class.getName(), page.getComponent().getClassName());
		ExtendableActivity ext = Robolectric.buildActivity(ExtendableActivity.class, page).setup().get();
		WebView extWeb = (WebView) ((ViewGroup) ext.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(click, shadowOf(extWeb).getLastLoadedUrl());
		// The page keeps the banner WebView's user agent.
		assertEquals(web.getSettings().getUserAgentString(), extWeb.getSettings().getUserAgentString());
		// a market link in the page goes to the market
		page.putExtra("url_message", "market://details?id=com.example.game");
		ExtendableActivity market = Robolectric.buildActivity(ExtendableActivity.class, page).setup().get();
		assertEquals(Uri.parse("market://details?id=com.example.game"), shadowOf(market).getNextStartedActivity().getData());
		// After handing the link to the market, the page finishes itself.
		assertTrue(market.isFinishing());
	}

	/** The game screen on level 1, its first frame drawn by the host's GL thread. */
	static MainActivity game() {
		// Static game state is set by hand: preferences, scenarios reloaded from scratch, then the
		// first scenario and level.
		Preferences.init(RuntimeEnvironment.getApplication());
		Preferences.initApp(RuntimeEnvironment.getApplication());
		GameParameters.scenarios = null;
		GameParameters.loadScenarios(RuntimeEnvironment.getApplication());
		GameParameters.indexCurrentScenario = 0;
		GameParameters.currentScenario = GameParameters.scenarios.get(0);
		GameParameters.indexCurrentLevel = 0;
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric gives no GL thread, so the test calls the renderer's surface callbacks
		// itself, at the game's size.
		MainActivity.gameRenderer.onSurfaceCreated(gl, null);
		MainActivity.gameRenderer.onSurfaceChanged(gl, Game.mWidth, Game.mHeight);
		frame();
		return a;
	}

	static void frame() {
		MainActivity.gameRenderer.onDrawFrame(gl);
		// 16 ms of looper time per frame, about one frame at 60 fps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	static void page(MenuPagesList page) {
		// as Level and GameControl change pages
		Menu.changeUIFromCurrentTo(page);
		Menu.currentPage = page;
		frame();
	}

	@Test
	public void endLevelBannerShowsOnTheEndPageOnly() throws Exception {
		menu();
		// rotation every second: a hidden banner skips its turn and keeps the cycle
		server.setConfig(config(1, 107));
		MainActivity a = game();
		AdHandlerLayout banner = AdBanner.banner_Gravity;
		// On the game page the end banner is hidden.
		assertEquals(View.INVISIBLE, banner.getVisibility());
		page(MenuPagesList.ENDLEVELUI);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The ad container is pinned to the bottom of its parent.
		int[] rules = ((RelativeLayout.LayoutParams) a.adContainer.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		waitFor("end page banner shows an ad", () -> shown(banner) instanceof AdLayout);
		page(MenuPagesList.PAUSEUI);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		page(MenuPagesList.GAMEUI);
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	@Test
	public void adPopupShowsItsBannerAndSkipCloses() throws Exception {
		menu();
		// Popup delay on with no wait, so the game screen opens AdPopup at start, as checked next.
		AdBanner.isBannerDelaySwitchOn = true;
		AdBanner.timeStartDelay = 0;
		game();
		AdPopup popup = (AdPopup) ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		AdHandlerLayout banner = AdPopup.banner;
		// The popup's banner sits in its Ad container.
		assertSame(popup.findViewById(R.id.Ad), banner.getParent());
		waitFor("popup banner shows an ad", () -> shown(banner) instanceof AdLayout);
		popup.findViewById(R.id.AdPopup_skipAd).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
		// Closing the popup also hides its banner.
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	// PopupActivity when due
	@Test
	public void showPopupStartsPopupActivityWhenDue() throws Exception {
		MainMenuScreen m = menu().get();
		// No click is stored yet, so a popup is due.
		AdHandlerData.showPopup(m);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(PopupActivity.class.getName(), i.getComponent().getClassName());
		PopupActivity p = Robolectric.buildActivity(PopupActivity.class, i).setup().get();
		AdHandlerLayout banner = find(p.getWindow().getDecorView(), AdHandlerLayout.class);
		waitFor("popup banner shows an ad", () -> shown(banner) instanceof AdLayout);
		// a click on the banner stores when: the next popup is due after adsFreeRate minutes
		banner.dispatchWindowVisibilityChanged(View.VISIBLE);
		long t = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		banner.dispatchWindowVisibilityChanged(View.GONE);
		shadowOf(Looper.getMainLooper()).idle();
		// The rotation is stopped so it adds no traffic to later tests.
		banner.scheduler.shutdownNow();
		AdHandlerData.showPopup(m);
		// The click stored just now means the next popup is not due yet.
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	// PopupActivityEx and ContactsInitRunnable
	@Test
	public void popupActivityExListsConfigNetworksAndContactsAreRead() throws Exception {
		menu();
		PopupActivityEx ex = Robolectric.buildActivity(PopupActivityEx.class).setup().get();
		// Two PopupBannerLayouts, one for each network of the default config (107 and 102).
		waitFor("both networks listed", () -> count(ex.getWindow().getDecorView(), PopupBannerLayout.class) == 2);
		waitFor("impressions", () -> server.statCount("impression", "house") == 1 && server.statCount("impression", "102") == 1);
		assertEquals(1, server.statCount("request", "107"));
		assertEquals(1, server.statCount("request", "102"));

		// Contacts is registered under the contacts authority, so the runnable's queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		new AdHandlerData.ContactsInitRunnable(ex).run();
		assertEquals("Ann", AdHandlerData.ContactsInitRunnable.getContactWithPhotoList().get(0).firstName);
		assertEquals("Bob", AdHandlerData.ContactsInitRunnable.getContactWithoutPhotoList().get(0).firstName);
		// Only Bob is listed without a photo: the row with no name is left out.
		assertEquals(1, AdHandlerData.ContactsInitRunnable.getContactWithoutPhotoList().size());
	}

	/** The host's address book: two named contacts, one with a photo, and one without a name. */
	public static class Contacts extends ContentProvider {
		/**
		 * Ignores every argument and returns the same three rows for any query; PHOTO_ID is null
		 * for the rows without a photo.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { StructuredName.GIVEN_NAME, StructuredName.PHOTO_ID, ContactsContract.Data._ID });
			c.addRow(new Object[] { "Ann", "7", "1" });
			c.addRow(new Object[] { "Bob", null, "2" });
			c.addRow(new Object[] { null, null, "3" });
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	// the cross-reference page opens first at the delay-th start, then every period-th
	@Test
	public void crossReferenceBannerOpensAtTheCountsAndItsLinksGoToTheMarket() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainMenuScreen> c = menu();
		waitFor("server's delay and period stored", () -> new CRConfigPrefencesHelper(app).getConfig().getDelay() == 2
				&& new CRConfigPrefencesHelper(app).getConfig().getPeriod() == 3);
		Intent cr = null;
		StringBuilder opened = new StringBuilder();
		for (int start = 1; start <= 6; start++) {
			// Each pass pauses and resumes the menu, counting as one start.
			c.pause().resume();
			// the config's and the page's requests run one after the other before this one
			CountDownLatch asked = new CountDownLatch(1);
			// A task on the serial executor runs only after everything queued before it, so this
			// countdown means the earlier requests have finished.
			AsyncTask.SERIAL_EXECUTOR.execute(asked::countDown);
			waitFor("requests answered", () -> asked.getCount() == 0);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				opened.append(start).append(' ');
				cr = next;
			}
		}
		// Start 2 is the delay-th; starts 3 and 6 are every third, the period.
		assertEquals("2 3 6 ", opened.toString());
		assertEquals(AdBannerCRActivity.class.getName(), cr.getComponent().getClassName());
		ActivityController<AdBannerCRActivity> page = Robolectric.buildActivity(AdBannerCRActivity.class, cr).setup();
		WebView web = find(page.get().getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("market://details?id=com.example.othergame"));
		// A market link finishes the page and opens that link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.othergame");
		assertTrue(page.get().isFinishing());
		assertEquals(Uri.parse("market://details?id=com.example.othergame"), shadowOf(page.get()).getNextStartedActivity().getData());
		page = Robolectric.buildActivity(AdBannerCRActivity.class, cr).setup();
		web = find(page.get().getWindow().getDecorView(), WebView.class);
		// The close link finishes the page and opens nothing.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/cr/closeBanner");
		assertTrue(page.get().isFinishing());
		assertNull(shadowOf(page.get()).getNextStartedActivity());
	}

	/**
	 * Depth-first, in child order, with v itself checked first; returns the first match, or null.
	 */
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null)
				return t;
		}
		return null;
	}

	static int count(View v, Class<?> type) {
		// Counts v and every descendant of the type, including matches nested inside other
		// matches.
		int n = type.isInstance(v) ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			n += count(((ViewGroup) v).getChildAt(i), type);
		return n;
	}

	// with the Nook shop, an ad click and a cross-reference link ask the link for
	// its redirect off the UI thread (the link answers only once the click has returned), then open
	// the product
	@Test
	public void nookShopClicksLookUpTheProductOffTheUiThread() throws Exception {
		MainMenuScreen m = menu().get();
		AdHandlerLayout banner = quitDialogBanner(m);
		waitFor("own ad shown", () -> shown(banner) instanceof AdLayout);
		WebView web = (WebView) ((AdLayout) shown(banner)).getChildAt(0);
		PackageInfo shop = new PackageInfo();
		shop.packageName = "com.bn.nook.shop";
		// With the shop package installed, clicks take the redirect lookup path.
		shadowOf(m.getPackageManager()).installPackage(shop);
		Semaphore returned = new Semaphore(0);
		AtomicBoolean waited = new AtomicBoolean();
		// Port 0 lets the system pick a free port.
		HttpServer link = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		link.createContext("/", x -> {
			try {
				// The handler waits up to 2 s for the test to release returned, which happens only
				// after the click call has returned. If the lookup ran on the calling thread, the
				// wait would time out and set waited. compareAndSet keeps a true from the first
				// pass.
				waited.compareAndSet(false, !returned.tryAcquire(2, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
			}
			x.getResponseHeaders().add("Location", "http://shop.example/e/9781234567897");
			// A 302 to the product page; -1 means no body.
			x.sendResponseHeaders(302, -1);
			x.close();
		});
		link.start();
		String url = "http://127.0.0.1:" + link.getAddress().getPort() + "/ad";
		// The cross-reference page is opened directly, with empty HTML and the shop as its market
		// extra.
		Intent crIntent = new Intent(m, AdBannerCRActivity.class).putExtra("url", "<html></html>").putExtra(AdBannerCRActivity.NAME_EXTRA_MARKET, "NOOK");
		AdBannerCRActivity cr = Robolectric.buildActivity(AdBannerCRActivity.class, crIntent).setup().get();
		WebView crWeb = find(cr.getWindow().getDecorView(), WebView.class);
		try {
			for (WebView w : new WebView[] { web, crWeb }) {
				assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url));
				// Released only after the click returns, so an answer in time shows the lookup ran
				// on another thread.
				returned.release();
				Activity a = w == web ? m : cr;
				waitFor("product page", () -> shadowOf(a).peekNextStartedActivity() != null);
				assertFalse("the click waited for the network", waited.get());
				Intent product = shadowOf(a).getNextStartedActivity();
				assertEquals("com.bn.sdk.shop.details", product.getAction());
				// The product extra equals the last path segment of the redirect.
				assertEquals("9781234567897", product.getStringExtra("product_details_ean"));
			}
		} finally {
			// Stopped in finally, so a failed assert doesn't leave the port bound.
			link.stop(0);
		}
	}

	// before its config AdHandlerData gives no interstitial adapter and shows the popup; any context fetches it
	@Test
	public void adHandlerDataBeforeItsConfigAndFromTheApplication() throws Exception {
		MainMenuScreen m = menu().get();
		AdHandlerData.admanager = null;
		// With no manager there is no interstitial adapter, and showPopup still starts
		// PopupActivity.
		assertNull(AdHandlerData.getInterstitialAdapter(m));
		AdHandlerData.showPopup(m);
		assertEquals(PopupActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// An application context is enough to fetch the config.
		AdHandlerData.fetchConfig(RuntimeEnvironment.getApplication(), "pandas_vs_ninjas_android_opt");
		waitFor("config ready", () -> AdHandlerData.admanager != null && AdHandlerData.admanager.getExtra() != null);
	}

	// the hourly config update starts no second rotation
	@Test
	public void hourlyConfigUpdateStartsNoSecondRotation() throws Exception {
		AdHandlerLayout banner = quitDialogBanner(menu().get());
		waitFor("own ad shown", () -> shown(banner) instanceof AdLayout && server.statCount("impression", "house") == 1);
		ScheduledThreadPoolExecutor own = (ScheduledThreadPoolExecutor) banner.scheduler;
		// The task due in (3500, 3600] s is the hourly config update, run now.
		runNow(own, due(own, 3500, 3600));
		shadowOf(Looper.getMainLooper()).idle();
		// A click statistic is sent and awaited so earlier work reaches the server; a single
		// request for 107 afterwards means the update started no second rotation.
		banner.getAdManager().doClickRequest(null);
		waitFor("statistics sent", () -> server.statCount("click", "") == 1);
		assertEquals(1, server.statCount("request", "107"));
	}

	// the screen comes on after it went off before the config came: the config is asked for
	@Test
	public void screenOnBeforeTheConfigAsksForIt() throws Exception {
		server.setConfig(null);
		MainMenuScreen m = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
		AdHandlerLayout banner = quitDialogBanner(m);
		ScheduledThreadPoolExecutor own = (ScheduledThreadPoolExecutor) banner.scheduler;
		waitFor("retry queued", () -> due(own, 20, 30) != null);
		m.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// The retry runs while the screen is off and the config is still missing.
		runNow(own, due(own, 20, 30));
		// The config is served only from now on, so a set mExtra shows that SCREEN_ON asked for
		// it.
		server.setConfig(config(600, 107));
		m.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		waitFor("config", () -> banner.mExtra != null);
	}

	// a banner whose window is gone ends its thread; attached again it rotates anew
	@Test
	public void detachedBannerEndsItsThreadAndStartsAgainWhenAttached() throws Exception {
		MainMenuScreen m = menu().get();
		AdHandlerLayout banner = quitDialogBanner(m);
		waitFor("own ad shown", () -> shown(banner) instanceof AdLayout);
		// Dismissing the dialog removes the banner's window, which shuts its scheduler down.
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(banner.scheduler.isShutdown());
		// Showing the dialog again gives back the same banner object.
		assertSame(banner, quitDialogBanner(m));
		// A shut-down executor takes no tasks, so reading the field again finds a new executor
		// with the next rotation queued.
		waitFor("next rotation queued", () -> due((ScheduledThreadPoolExecutor) banner.scheduler, 500, 600) != null);
	}

	// a tap on the fallback banner (it opens the store) is no ad click
	@Test
	public void tapOnFallbackBannerCountsNoClick() throws Exception {
		// A config with no networks leaves the banner on the fallback.
		server.setConfig(config(600));
		AdHandlerLayout banner = quitDialogBanner(menu().get());
		waitFor("next rotation queued", () -> due((ScheduledThreadPoolExecutor) banner.scheduler, 500, 600) != null);
		long t = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowDialog.getLatestDialog().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
		// A request statistic is sent and awaited so pending statistics reach the server; zero
		// clicks shows the tap counted none.
		banner.getAdManager().doRequestRequest(null);
		waitFor("statistics sent", () -> server.statCount("request", "") == 1);
		assertEquals(0, server.statCount("click", ""));
	}

	// the popup's OK tap (down, up) reaches the first banner whole, a click; its title is 15 dp
	@Test
	@Config(qualifiers = "+xhdpi")
	public void popupOkTapClicksTheFirstBanner() throws Exception {
		menu();
		PopupActivityEx ex = Robolectric.buildActivity(PopupActivityEx.class).setup().get();
		waitFor("both networks listed", () -> count(ex.getWindow().getDecorView(), PopupBannerLayout.class) == 2);
		PopupAdHandlerLayout popup = find(ex.getWindow().getDecorView(), PopupAdHandlerLayout.class);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, ex.getResources().getDisplayMetrics()),
				((TextView) popup.getChildAt(0)).getTextSize(), 1);
		Button ok = find(popup, Button.class);
		long t = SystemClock.uptimeMillis();
		// The down alone doesn't finish the activity; the up completes the tap.
		ok.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(ex.isFinishing());
		ok.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(ex.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		// Once the window is gone after the tap, the click is counted.
		ex.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
		waitFor("click", () -> server.hits("/adhandler/stats?type=click&") == 1);
	}

	// a tap (down, up) on PopupActivity's OK button without an ad opens the store once
	@Test
	public void popupActivityOkTapWithoutAdOpensTheStoreOnce() throws Exception {
		server.setConfig(config(600));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PopupActivity.class).putExtra("short_name", "x").putExtra("platform", "android");
		PopupActivity p = Robolectric.buildActivity(PopupActivity.class, i).setup().get();
		AdHandlerLayout banner = find(p.getWindow().getDecorView(), AdHandlerLayout.class);
		// The OK button is found from the banner's grandparent.
		Button ok = find((View) banner.getParent().getParent(), Button.class);
		long t = SystemClock.uptimeMillis();
		ok.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ok.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("market://search?q=pub:SampleStudio", shadowOf(p).getNextStartedActivity().getDataString());
		// Exactly one store intent: a second call returns null.
		assertNull(shadowOf(p).getNextStartedActivity());
		// The rotation is stopped so it runs on into no later test.
		banner.scheduler.shutdownNow();
	}
}
