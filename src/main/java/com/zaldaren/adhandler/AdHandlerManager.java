/*
 * Fetches a mediation config with a blocking GET and parses it under the object's lock into sorted
 * network lists and an Extra. All of these are swapped in together only after parsing succeeds.
 * The banner list and the interstitial list each have a rollover cursor: getNetwork starts a
 * rotation at index 0, getRollover steps forward until the list runs out, and a new config resets
 * both cursors. Statistics are fire-and-forget GETs queued on one shared background thread.
 * Interstitial adapters are built through AdHandlerAdapter.getAdapter and stored in AdHandlerData,
 * which later shows them.
 */
package com.zaldaren.adhandler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.zaldaren.ad.utils.AdLog;
import com.zaldaren.ad.utils.AdUtils;
import com.zaldaren.adhandler.adapters.AdHandlerAdapter;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.obj.Extra;
import com.zaldaren.adhandler.obj.Gender;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one application's mediation config from the ad server: the banner networks in priority
 * order with their rollover, the interstitial networks and the Extra settings. Sends the
 * request, impression and click statistics.
 */
public class AdHandlerManager {
	private static final String class_tag = AdHandlerManager.class.getName();

	/**
	 * Placeholders in order: app, platform and version (all URL-encoded), then banner width and
	 * height as integers.
	 */
	private static final String CONFIG_PATH = "/adhandler/config?app=%s&platform=%s&version=%s&width=%d&height=%d";
	/**
	 * Placeholders in order: type (request, impression or click), network id, app, platform,
	 * version.
	 */
	private static final String STATS_PATH = "/adhandler/stats?type=%s&network=%s&app=%s&platform=%s&version=%s";

	// statistics are asked for on the UI thread: they go out on this thread
	private static final ExecutorService statsExecutor = Executors.newSingleThreadExecutor();

	private String name;
	private String platform;
	private String version;
	private String userAgent;
	private int bannerWidth;
	private int bannerHeight;
	private int age = 0;
	private Gender gender = Gender.UNKNOWN;

	/**
	 * Null until the first config succeeds.
	 */
	private Extra extra = null;
	/**
	 * setConfig replaces this list with a new one and the code here never edits a list in place,
	 * so a list returned by getNetworks keeps its contents.
	 */
	private List<Adnetwork> networks = new ArrayList<Adnetwork>();
	private List<Adnetwork> interNetworks = new ArrayList<Adnetwork>();
	// index of the last network tried, -1 when none
	private int rolloverIndex = -1;
	private int interRolloverIndex = -1;

	public AdHandlerManager(WeakReference<Context> contextReference, String shortName, String platform,
			int bannerWidth, int bannerHeight, String appVersion) {
		this.name = shortName;
		this.platform = platform;
		this.bannerWidth = bannerWidth;
		this.bannerHeight = bannerHeight;
		this.version = appVersion;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public String getName() {
		return name;
	}

	public String getPlatform() {
		return platform;
	}

	public Gender getGender() {
		return gender;
	}

	/**
	 * Fetches the config; blocks, so it runs on the caller's background thread. On failure the
	 * config held so far stays (getExtra() stays null until one has come).
	 */
	public void updateServerConfig() {
		// Built on each call, so it uses the current version and server property. Strings are
		// URL-encoded; for example, the name "my app" becomes my+app.
		String url = AdUtils.server(AdUtils.AD_HOST)
				+ String.format(CONFIG_PATH, encode(name), encode(platform), encode(version), bannerWidth, bannerHeight);
		try {
			// Any failure (network error, non-200 answer, bad JSON, or a missing "extra",
			// "refresh_rate" or network "id") leaves the earlier config untouched.
			setConfig(AdUtils.getJSON(url, userAgent));
		} catch (Exception e) {
			AdLog.e(class_tag, "Cannot get config from " + url, e);
		}
	}

	/**
	 * Synchronized with the list getters and cursor methods, so no rotation step runs while the
	 * lists are swapped. All parsing finishes before any field is assigned, so a JSONException
	 * leaves the old config whole.
	 */
	private synchronized void setConfig(JSONObject config) throws JSONException {
		JSONObject extraJson = config.getJSONObject("extra");
		Extra newExtra = new Extra();
		// refresh_rate is required, because getInt throws; ads_free_rate and test_mode default to
		// 0 and false.
		newExtra.refreshRate = extraJson.getInt("refresh_rate");
		newExtra.adsFreeRate = extraJson.optInt("ads_free_rate", 0);
		newExtra.testMode = extraJson.optBoolean("test_mode", false);

		// A missing array gives an empty list, not null.
		networks = readNetworks(config.optJSONArray("networks"));
		interNetworks = readNetworks(config.optJSONArray("inter_networks"));
		// The cursors restart because an index into the old lists means nothing in the new ones.
		rolloverIndex = -1;
		interRolloverIndex = -1;
		// Assigned last among the fields set here.
		extra = newExtra;
	}

	private static List<Adnetwork> readNetworks(JSONArray array) throws JSONException {
		List<Adnetwork> list = new ArrayList<Adnetwork>();
		// The null check sits in the loop condition, so a null array yields an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			Adnetwork network = new Adnetwork();
			// Only "id" is required. priority defaults to the array position, so an array without
			// priorities keeps its order. location defaults to true, and the string fields default
			// to null.
			network.id = json.getInt("id");
			network.priority = json.optInt("priority", i);
			network.order = json.optInt("order", 0);
			network.keywords = json.optString("keywords", null);
			network.param1 = json.optString("param1", null);
			network.param2 = json.optString("param2", null);
			network.location = json.optBoolean("location", true);
			list.add(network);
		}
		// Sorts with Adnetwork's own compareTo; the resulting order is the order getNetwork and
		// getRollover walk.
		Collections.sort(list);
		return list;
	}

	public Extra getExtra() {
		return extra;
	}

	public synchronized List<Adnetwork> getNetworks() {
		// Returns the live list, not a copy.
		return networks;
	}

	// the first network by priority; a new rotation starts with it
	public synchronized Adnetwork getNetwork() {
		// Sets the cursor to 0, so the next getRollover returns index 1. With networks [A, B, C],
		// getNetwork gives A, then getRollover gives B, then C, then null.
		rolloverIndex = 0;
		return networks.isEmpty() ? null : networks.get(0);
	}

	// the next untried network, null when all are used up
	public synchronized Adnetwork getRollover() {
		// Math.min caps the cursor at the list size, so calls past the end keep returning null
		// without the index growing. From -1 (after a reset or a new config), the first call
		// returns the first network.
		rolloverIndex = Math.min(rolloverIndex + 1, networks.size());
		return rolloverIndex < networks.size() ? networks.get(rolloverIndex) : null;
	}

	public synchronized void resetRollover() {
		// After a reset, getRollover starts again from the first network.
		rolloverIndex = -1;
	}

	public synchronized Adnetwork getNetworkById(int id) {
		// Gives the first network with that id in sorted order, or null when none matches.
		return findById(networks, id);
	}

	public synchronized Adnetwork getInterNetworkById(int id) {
		return findById(interNetworks, id);
	}

	private static Adnetwork findById(List<Adnetwork> list, int id) {
		for (Adnetwork network : list) {
			if (network.id == id) {
				return network;
			}
		}
		return null;
	}

	// -1 when there is none
	public synchronized int getFirstInterNetworkID() {
		// The id of the first interstitial network in sorted order.
		return interNetworks.isEmpty() ? -1 : interNetworks.get(0).id;
	}

	public synchronized Adnetwork getInterstitialRollover() {
		// Steps the same capped way as getRollover; there is no interstitial getNetwork, so from
		// -1 the first call gives index 0.
		interRolloverIndex = Math.min(interRolloverIndex + 1, interNetworks.size());
		return interRolloverIndex < interNetworks.size() ? interNetworks.get(interRolloverIndex) : null;
	}

	public synchronized void resetInterstitialRollover() {
		interRolloverIndex = -1;
	}

	/**
	 * Builds the network's adapter, keeps it as AdHandlerData.interstitialAdapter (which
	 * showInterstitialAd uses) and lets it prepare its ad; the adapter tells the handler when the
	 * ad is ready.
	 */
	public void prepareInterstitialAd(WeakReference<Activity> activity, Adnetwork network, Handler handler) {
		// A null network, such as one from an exhausted rollover, is ignored and leaves the
		// earlier interstitialAdapter in place.
		if (network == null) {
			return;
		}
		AdHandlerAdapter adapter = getInterstitialAdapter(activity, network, handler);
		// Stored even when null, which clears any earlier adapter; the field is static, so every
		// manager shares it.
		AdHandlerData.interstitialAdapter = adapter;
		if (adapter != null) {
			adapter.prepareInterstitialAd();
		}
	}

	public AdHandlerAdapter getInterstitialAdapter(WeakReference<Activity> activity, Adnetwork network, Handler handler) {
		// Passes the activity, or null once it has been collected.
		return AdHandlerAdapter.getAdapter(activity.get(), network, handler);
	}

	public void doRequestRequest(Adnetwork network) {
		sendStatistic("request", network);
	}

	public void doImpressionRequest(Adnetwork network) {
		sendStatistic("impression", network);
	}

	public void doClickRequest(Adnetwork network) {
		sendStatistic("click", network);
	}

	// network may be null (no network known); the own network reports the network that served
	private void sendStatistic(String type, Adnetwork network) {
		// Sends fakeId when it is non-empty, else the numeric id; for example, id 7 with an empty
		// fakeId sends network=7. A null network sends an empty id.
		String networkId = "";
		if (network != null) {
			networkId = (network.fakeId != null && network.fakeId.length() > 0) ? network.fakeId : String.valueOf(network.id);
		}
		final String url = AdUtils.server(AdUtils.AD_HOST)
				+ String.format(STATS_PATH, type, encode(networkId), encode(name), encode(platform), encode(version));
		// The user agent is captured now, so a later setUserAgent does not change a request
		// already queued.
		final String agent = userAgent;
		statsExecutor.execute(new Runnable() {
			public void run() {
				try {
					HttpGet httpGet = new HttpGet(url);
					if (agent != null) {
						httpGet.setHeader("User-Agent", agent);
					}
					// The entity is consumed so its connection is released; the answer is
					// otherwise ignored, and a failure is only logged, with no retry.
					EntityUtils.consume(new DefaultHttpClient().execute(httpGet).getEntity());
				} catch (Exception e) {
					AdLog.e(class_tag, "Statistic not sent: " + url, e);
				}
			}
		});
	}

	private static String encode(String value) {
		try {
			// A null value is encoded as empty. UTF-8 must be supported by every Java platform, so
			// the fallback is not expected to run.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}
}
