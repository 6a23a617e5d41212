/*
 * Shows HTML ads in a WebView that fills this RelativeLayout, and fetches each ad on one
 * background thread. The constructor builds the WebView through init and then calls loadAd.
 * checkAndLoadAd queues manager setup and a LoadAdRunnable on the single-thread scheduler, and the
 * runnable queues the next load after it shows an ad, so ads refresh in a chain. The hasWindow and
 * isDisplayed flags decide whether the chain continues or restarts, and window focus and detach
 * events set them. ZaldarenWebViewClient handles ad clicks: it either resolves a product id
 * through a redirect and starts a shop intent, or opens ExtendableActivity with the URL.
 */
package com.zaldaren.ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zaldaren.ad.obj.ExtendableActivity;
import com.zaldaren.ad.utils.AdLog;
import com.zaldaren.ad.utils.AdUtils;
import com.zaldaren.ad.utils.LocationUtil;
import com.zaldaren.adhandler.AdHandlerData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AdLayout extends RelativeLayout {
	public final static String class_tag = AdLayout.class.getName();

	/**
	 * Has one thread, so ad loads, image fetches for scaling and redirect lookups run one at a
	 * time in the order they are queued.
	 */
	private final ScheduledExecutorService scheduler;

	private WebView mWebView;
	private WeakReference<Activity> activityReference;
	private WeakReference<RelativeLayout> superViewReference;
	/**
	 * Gates loading: checkAndLoadAd schedules nothing while this is false. Focus changes, detach
	 * and stopAds set it.
	 */
	private boolean hasWindow;
	/**
	 * Becomes false when a load is refused because the layout is hidden or has no window. It tells
	 * onWindowFocusChanged to restart the refresh chain.
	 */
	private boolean isDisplayed;
	private boolean mTestMode;

	private IAdListener listener;
	private AdManager mAdManager;

	private int mBgColor, mTextColor;
	private int mAge = 0;

	/**
	 * Latitude and longitude stay empty strings until a location is known, and they are passed to
	 * the ad request in that form.
	 */
	private String mUserID = "", mAppID = "", mPlathormID = "",
			mLongtitude = "", mLatitude = "", mGender = "", mVersion, mZaldarenAd;
	private boolean mAllowLocation = false, autoRefresh = true;

	private ProgressDialog mProgressDialog;

	private int mOrder;
	private String userAgent;
	private ViewGroup adContainer;
	private String responseUrl;
	/**
	 * Holds the value of the ad's embedded "network" field, read in showReceivedAd and returned by
	 * getFakeNetwork.
	 */
	private String network;
	public String getZaldarenAd(){
		return mZaldarenAd;
	}
	/**
	 * Pending tasks still run, but the next checkAndLoadAd sees no window, so the refresh chain
	 * stops after them.
	 */
	public void stopAds() {
		this.hasWindow = false;
	}

	@Override
	public void onWindowFocusChanged(final boolean hasWindow) {
		this.hasWindow = hasWindow;
		if (this.hasWindow) {
			// A load only starts here if an earlier check stopped the chain. This keeps two chains
			// from running at once.
			if (!this.isDisplayed) {
				this.isDisplayed = true;
				this.loadAd();
			}
		} else {
			// Losing focus removes the WebView's child views but leaves the loaded ad markup in
			// place.
			mWebView.removeAllViews();
		}
	}

	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(this.activityReference.get());
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
	}

	public AdLayout(final Activity context, String name, String platform,
			String userId, int width, int height, int backgroundColor,
			int textColor, int order, int age, String gender,
			boolean location, boolean testMode) {

		super(context);
		// Creates one core thread that may time out, so an idle scheduler holds no thread.
		ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1);
		// a thread idle for a minute ends, so a discarded layout leaves none behind
		pool.setKeepAliveTime(60, TimeUnit.SECONDS);
		pool.allowCoreThreadTimeOut(true);
		this.scheduler = pool;

		mAge = age;
		mGender = gender;
		mOrder = order;
		mAppID = name;
		mPlathormID = platform;
		mUserID = userId;
		mTestMode = testMode;

		// init must run first: it creates the WebView and sets hasWindow, which loadAd checks
		// before it schedules anything.
		this.init(context, backgroundColor, textColor);
		this.setAllowLocation(location);
		this.loadAd();
		this.initProgressDialog();
	}

	/**
	 * The context is cast to Activity, so this layout only works when it is created with an
	 * Activity.
	 */
	private void init(final Context context, int bgColor, int fontColor) {

		this.superViewReference = new WeakReference<RelativeLayout>(this);
		this.activityReference = new WeakReference<Activity>(
				(Activity) context);
		this.mTextColor = fontColor;
		mBgColor = bgColor;

		final Activity activity = this.activityReference.get();
		final RelativeLayout superView = this.superViewReference.get();

		if ((activity != null) && (superView != null)) {

			// Read once here and passed to the manager setup task.
			this.mVersion = AdHandlerData.getAppVersion(activity);

			this.mWebView = new WebView(activity);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.setSaveEnabled(true);
			mWebView.setFocusable(true);
			final RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			webViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			// Routes link clicks in ads and page-finished events to the inner client below.
			mWebView.setWebViewClient(new ZaldarenWebViewClient());
			superView.addView(mWebView, webViewParams);

			// Kept for getUserAgent and passed to ExtendableActivity when an ad is clicked.
			userAgent = mWebView.getSettings().getUserAgentString();
			Log.d("AdLayout", "User-Agent = " + userAgent);

			// Both flags start true, so the constructor's first loadAd goes ahead.
			this.isDisplayed = true;
			this.hasWindow = true;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.hasWindow = false;
	}

	private void loadAd() {
		this.checkAndLoadAd(false);
	}

	private void loadAdDelayed() {
		if (this.autoRefresh) {
			this.checkAndLoadAd(true);
		}
	}

	/**
	 * Loads only while the layout has a window and is VISIBLE. Otherwise it marks the chain as
	 * stopped so a later focus gain restarts it.
	 */
	private void checkAndLoadAd(final boolean isDelay) {

		if (this.hasWindow && (this.getVisibility() == View.VISIBLE)) {
			if (this.mAdManager == null) {
				// Queued at zero delay on the single thread, ahead of the load task queued below,
				// so it runs first. LoadAdRunnable returns early if no manager is set by the time
				// it runs.
				this.scheduler.schedule(new ManagerInitRunnable(this, mUserID,
						mAppID, mPlathormID, this.mVersion, this.mTextColor,
						this.mOrder, this.mTestMode), 0, TimeUnit.SECONDS);
			}

			long timeDelay = 0;
			if (isDelay) {
				// The next ad waits the manager's mTimeCycle seconds, or 30 seconds when that is
				// zero or negative. For example, a cycle of 0 gives a 30-second refresh.
				timeDelay = (this.mAdManager.mTimeCycle > 0) ? this.mAdManager.mTimeCycle
						: 30;
			}

			if (this.mAllowLocation) {
				// The latest fix is read on each load. If none is available, the coordinates from
				// the previous load are kept.
				Location loc = LocationUtil.getCurrentLocation();
				if (loc != null) {
					this.mLatitude = Double.toString(loc.getLatitude());
					this.mLongtitude = Double.toString(loc.getLongitude());
				}
			}

			// Colours, age, gender and coordinates are copied into the task now, so a later setter
			// call only affects loads scheduled after it.
			this.scheduler.schedule(new LoadAdRunnable(this, this.mTextColor,
					this.mBgColor, this.mAge, this.mGender, this.mLatitude,
					this.mLongtitude), timeDelay, TimeUnit.SECONDS);
		} else {
			this.isDisplayed = false;
		}
	}

	/**
	 * Reads the whole body into memory before the connection manager is shut down, so the returned
	 * stream stays readable after the connection closes.
	 */
	private InputStream fetch(String urlString) throws IOException {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);

		try {
			HttpResponse response = httpClient.execute(request);
			return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Finds the largest image in the ad markup and resizes the web view so
	 * that the image fits the default height.
	 */
	private void scaleWebView(String Ad) throws IOException {
		Log.e(class_tag, "ad_scaling_string =" + Ad);

		// Every img src in the markup is fetched, and the largest width and largest height seen
		// among the images are kept.
		Pattern pattern = Pattern.compile("<img src=\"([^\"]+)");
		Matcher m = pattern.matcher(Ad);

		float defaultHeight = 50;
		float newWidth = 0;
		float picture_width = 0, picture_height = 0;
		float imageScale = 1; // the WebView scale is read on the UI thread below
		while (m.find()) {
			int groupcount = m.groupCount();

			for (int j = 1; j <= groupcount; j++) {

				String urlString1 = m.group(j);
				InputStream inStream = this.fetch(urlString1);
				Drawable drawable = null;
				Bitmap bitmap = null;
				if (inStream != null) {
					try {
						drawable = Drawable.createFromStream(inStream, "src");
						BitmapDrawable bmap = (BitmapDrawable) drawable;
						bitmap = bmap.getBitmap();
					} catch (Exception e) {
					}
					int scaleWidth = 0;
					int scaleHeight = 0;

					if ((drawable != null) && (bitmap != null)) {
						scaleWidth = bitmap.getWidth();
						scaleHeight = bitmap.getHeight();
						if (scaleWidth > picture_width) {
							picture_width = scaleWidth;
						}
						if (scaleHeight > picture_height) {
							picture_height = scaleHeight;
						}
					} else {
						// Image could not be decoded: fall back to the size attributes in the markup
						pattern = Pattern
								.compile("\\bheight=\"(\\d+)(?:$|\\D)");
						Matcher size = pattern.matcher(Ad);
						String h = "";
						String w = "";
						if (size.find()) {
							h = size.group();
							h = h.replace("height=\"", "");
							h = h.replace("\"", "");
						}
						pattern = Pattern.compile("\\bwidth=\"(\\d+)(?:$|\\D)");
						size = pattern.matcher(Ad);
						if (size.find()) {
							w = size.group();
							w = w.replace("width=\"", "");
							w = w.replace("\"", "");
						}
						if (h.length() != 0) {
							try {
								// If no width was found, parsing w throws after scaleHeight is
								// already set. The height is still used and the width stays 0.
								scaleHeight = Integer.parseInt(h);
								scaleWidth = Integer.parseInt(w);
							} catch (Exception e) {
							}
							if (scaleHeight > picture_height)
								picture_height = scaleHeight;
							if (scaleWidth > picture_width)
								picture_width = scaleWidth;
						}
					}
				}
			}
		}
		// Scales the tallest image to 50. For example, a 640x100 image gives a scale of 0.5 and a
		// width of 320.
		if (picture_height > 1) {
			float scale = defaultHeight / picture_height;
			newWidth = picture_width * scale;
			imageScale = scale;
		}

		final Resources r = getResources();
		float width_added = 320;
		// Only a scaled width strictly between 200 and 320 is used: 300 stays 300, while 320 or
		// 390 fall back to 320 dp.
		if ((newWidth > 200) && (newWidth < 320)) {
			width_added = newWidth;
		}
		final int value = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, width_added, r.getDisplayMetrics());
		final RelativeLayout.LayoutParams scaleViewParams = new RelativeLayout.LayoutParams(
				value, RelativeLayout.LayoutParams.MATCH_PARENT);
		scaleViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		final float scaleParams = imageScale;
		final Activity activity = this.activityReference.get();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				mWebView.setLayoutParams(scaleViewParams);
				// The WebView's current scale is read on the UI thread and multiplied by the image
				// scale. For example, a scale of 1.0 and an image scale of 0.5 give an initial
				// scale of 50 percent.
				mWebView.setInitialScale((int) (mWebView.getScale() * 100 * scaleParams));
			}
		});
	}

	// Runs on the scheduler thread (scaleWebView fetches the images); the WebView calls go to the
	// UI thread.
	void showReceivedAd(final String nextAd) {

		final AdLayout superView = (AdLayout) this.superViewReference.get();
		final Activity activity = this.activityReference.get();

		if (superView != null) {
			AdLog.d(class_tag, "Showing Ad. "
					+ (this.autoRefresh ? " New ad will be automatically loaded shortly."
							: ""));
			// The static AdManager.isResponseNull flag decides both whether the network field is
			// parsed and which listener callback fires.
			if (AdManager.isResponseNull == false)
				network = this.getNetworkFromResponse(nextAd);
			// The posted runnables run in order on the UI thread: clear, then new layout params,
			// then the new markup.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					mWebView.clearView();
				}
			});
			try {
				// Blocks this background thread while the images download. A failure is logged,
				// and the ad is still loaded at its current size.
				this.scaleWebView(nextAd);
			} catch (Exception e) {
				AdLog.d(class_tag, "Cant scale \n" + e.toString());
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {
					mWebView.loadDataWithBaseURL(null, nextAd, "text/html", "utf-8",
							null);
				}
			});
			this.mZaldarenAd = nextAd;
			if (AdManager.isResponseNull == false) {
				if (listener != null) {
					listener.onReceivedAd(superView);
				}
			} else {
				if (listener != null) {
					listener.onFailedToReceiveAd(superView);
				}
			}
		}
	}

	/**
	 * Reads the value of the "network" JSON field embedded in the ad.
	 */
	private String getNetworkFromResponse(String nextAd) {

		// Spaces are removed first, so { "network" : "abc" } becomes {"network":"abc"} and returns
		// abc. It returns an empty string when the key is absent, and reads to the end if no
		// closing quote follows.
		final String pattern = "{\"network\":\"";
		final String excluded_whitespaces = nextAd.replace(" ", "");
		final StringBuilder sb = new StringBuilder("");
		final int patternIndex = excluded_whitespaces.indexOf(pattern);
		if (patternIndex < 0) {
			return sb.toString();
		}
		int startIndex = patternIndex + pattern.length();

		while ((startIndex < excluded_whitespaces.length())
				&& (excluded_whitespaces.charAt(startIndex) != '\"')) {
			sb.append(excluded_whitespaces.charAt(startIndex++));
		}

		return sb.toString();
	}

	public void setAutoRefresh(final boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public void setAdListener(final IAdListener listener) {
		this.listener = listener;
	}

	public void setBGColor(final int bgColor) {
		this.mBgColor = bgColor;
	}

	public void setFontColor(final int fontColor) {
		this.mTextColor = fontColor;
	}

	void setActivityReference(final WeakReference<Activity> activityReference) {
		this.activityReference = activityReference;
	}

	WeakReference<Activity> getActivityReference() {
		return this.activityReference;
	}

	void setAdManager(final AdManager adManager) {
		this.mAdManager = adManager;
	}

	AdManager getAdManager() {
		return this.mAdManager;
	}

	public void setUserID(final String userId) {
		this.mUserID = userId;
	}

	public void setAppID(final String appId) {
		this.mAppID = appId;
	}

	public void setPlatformID(final String platformId) {
		this.mPlathormID = platformId;
	}

	/**
	 * Keeps only the first letter in lower case, so "Female" becomes "f". A null or empty value
	 * leaves the current gender unchanged.
	 */
	public void setGender(final String gender) {
		if ((gender != null) && (gender.length() > 0)) {
			this.mGender = gender.toLowerCase().substring(0, 1);
		}
	}

	public void setAge(final int age) {
		// Only ages from 1 to 99 are stored. Other values leave the current age unchanged.
		if ((age > 0) && (age < 100)) {
			this.mAge = age;
		}
	}

	public void setAllowLocation(final boolean allowLocation) {
		this.mAllowLocation = allowLocation;

		if (allowLocation) {
			final Activity activity = this.activityReference.get();
			LocationUtil.init(activity);
		} else {
			// Turning location off also clears the coordinates, so later ad requests send empty
			// strings.
			LocationUtil.removeAllLocationListeners();
			this.mLatitude = "";
			this.mLongtitude = "";
		}
	}

	public void setLocation(double latitude, double longitude) {
		// Auto-location is switched off first because that call clears the coordinates. Setting
		// them afterwards keeps the fixed values.
		this.setAllowLocation(false);
		this.mLatitude = Double.toString(latitude);
		this.mLongtitude = Double.toString(longitude);
	}

	private class ZaldarenWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Dismisses the progress dialog whenever a page finishes loading, if the dialog is
			// showing.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		/**
		 * Scans every installed package for one exact package name and stops at the first match.
		 */
		private boolean isNookDevice(final Context context) {

			boolean isNookDevice = false;
			final PackageManager pm = context.getPackageManager();
			final List<PackageInfo> packges = pm.getInstalledPackages(0);

			for (PackageInfo packageInfo : packges) {
				if (packageInfo.packageName.equals("com.bn.nook.shop")) {
					isNookDevice = true;
					break;
				}
			}

			return isNookDevice;
		}

		private String getEanByUrl(final URL barnesandnobleURL) {
			String nookEan = "";

			// Takes the path segment after "/e/" first, so ".../e/9781234" gives 9781234.
			// Otherwise it tries an ean= query parameter, such as "?ean=123" at the end of the
			// URL.
			Pattern pattern = Pattern.compile("/e/\\w+");
			Matcher m = pattern.matcher(barnesandnobleURL.toString());

			if (m.find()) {
				nookEan = m.group().replace("/e/", "");
			} else {
				Log.w(AdLayout.class_tag, "Nook ean is empty!");
				pattern = Pattern.compile("\\bean=(\\d+)(?:$|\\D)");
				m = pattern.matcher(barnesandnobleURL.toString());

				if (m.find()) {
					nookEan = m.group().replace("ean=", "");
				}
			}

			return nookEan;
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String s_url) {

			// Clicks are handled here only when the layout's parent is a View. Otherwise the
			// WebView's default handling applies.
			if (!(AdLayout.this.getParent() instanceof View)) {
				return super.shouldOverrideUrlLoading(view, s_url);
			}
			try {
				if (isNookDevice(AdLayout.this.activityReference.get())) {

					final URL url = new URL(s_url);

					// The redirect lookup is network work: it runs on the scheduler thread, and
					// the intent is started on the UI thread.
					AdLayout.this.scheduler.execute(new Runnable() {
						public void run() {
							String ean = "";
							HttpURLConnection ucon = null;

							try {
								ucon = (HttpURLConnection) url
										.openConnection();
								// With redirects off, reading the Location header returns the
								// redirect target. If the header is missing, building the URL
								// throws MalformedURLException, and the id is then read from the
								// clicked URL.
								ucon.setInstanceFollowRedirects(false);
								URL secondURL = new URL(ucon.getHeaderField("Location"));

								ean = getEanByUrl(secondURL);

							} catch (MalformedURLException e) {
								Log.e(class_tag,
										"MalformedURLException in shouldOverrideUrlLoading()",
										e);
								ean = getEanByUrl(url);
							} catch (IOException e) {
								Log.e(class_tag,
										"IOException in shouldOverrideUrlLoading()", e);
							} finally {
								if (ucon != null) {
									ucon.disconnect();
								}
							}

							final String foundEan = ean;
							AdLayout.this.activityReference.get().runOnUiThread(new Runnable() {
								public void run() {
									try {
										// When an id was found, it goes to the shop details
										// intent. Otherwise the clicked URL opens in an external
										// viewer as a new task.
										if (foundEan.length() != 0) {
											Intent i = new Intent();
											i.setAction("com.bn.sdk.shop.details");
											i.putExtra("product_details_ean", foundEan);
											AdLayout.this.activityReference.get().startActivity(i);
										} else {
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri
													.parse(s_url));
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											AdLayout.this.activityReference.get().startActivity(
													intent);
										}
									} catch (Exception e) {
										Log.w("main", "Could not handle click to " + s_url, e);
									}
								}
							});
						}
					});

					// Returns true at once so the WebView does not follow the link while the
					// lookup runs in the background.
					return true;
				} else {

					// On other devices the click opens ExtendableActivity with the URL and the
					// WebView's user agent.
					Intent i = new Intent(AdLayout.this.activityReference
							.get(), ExtendableActivity.class);
					i.putExtra("url_message", s_url);
					i.putExtra("user_agent_message", userAgent);
					AdLayout.this.activityReference.get().startActivity(i);
					return true;
				}
			} catch (Exception e) {
				Log.w("main", "Could not handle click to " + s_url, e);
			}

			return super.shouldOverrideUrlLoading(view, s_url);
		}
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getResponseUrl() {
		return responseUrl;
	}

	void setResponseUrl(String url) {
		this.responseUrl = url;
	}

	public ViewGroup getAdContainer() {
		return adContainer;
	}

	public String getFakeNetwork() {
		return network;
	}
	public void setAdContainer(ViewGroup container) {
		this.adContainer = container;
	}

	/**
	 * Fetches one ad on the scheduler thread, shows it and queues the next load.
	 */
	static class LoadAdRunnable implements Runnable {

		private WeakReference<AdLayout> adLayoutReference;
		private int textColor, bgColor, age;
		private String gender, latitude, longitude;

		LoadAdRunnable(AdLayout adLayout, int textColor, int bgColor, int age,
				String gender, String latitude, String longitude) {
			this.adLayoutReference = new WeakReference<AdLayout>(adLayout);
			this.textColor = textColor;
			this.bgColor = bgColor;
			this.age = age;
			this.gender = gender;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public void run() {
			AdLayout adLayout = adLayoutReference.get();
			if (adLayout == null || adLayout.getAdManager() == null
					|| adLayout.getActivityReference().get() == null) {
				return;
			}
			AdManager adManager = adLayout.getAdManager();
			adManager.setFontColor(textColor);
			adManager.setBGColor(bgColor);
			// Blocks this background thread until the manager returns the ad markup.
			String ad = adManager.getAd(age, gender, latitude, longitude);
			adLayout.setResponseUrl(adManager.getUrl());
			adLayout.showReceivedAd(ad);
			// Queues the next load, but only while autoRefresh is on and the layout is still
			// visible with a window. Otherwise the chain stops.
			adLayout.loadAdDelayed();
		}
	}
}
