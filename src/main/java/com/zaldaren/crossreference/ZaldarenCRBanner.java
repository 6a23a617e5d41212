/*
 * A single process-wide instance decides when to show a full-screen HTML banner and launches
 * AdBannerCRActivity with it. initCRBanner must be called first: it picks a store, loads the
 * stored delay, period and counter, records the screen size, and starts a background fetch whose
 * result UrlHandler saves if it changed. Each ShowCRBanner call may then fetch the banner HTML
 * through AdLoadUrlAsyncTask, whose result AdLoadUrlHandler passes on in an intent, and it counts
 * the call in the stored counter. The handlers run on the thread that created them, so both entry
 * points belong on a thread with a Looper, normally the main thread.
 */
package com.zaldaren.crossreference;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zaldaren.ad.utils.AdUtils;
import com.zaldaren.crossreference.utils.CRConfigPrefencesHelper;
import com.zaldaren.crossreference.utils.CRParamParser;
import com.zaldaren.crossreference.utils.obj.CRConfigParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ZaldarenCRBanner {
	private static ZaldarenCRBanner _instance = new ZaldarenCRBanner();
	private final String class_tag = ZaldarenCRBanner.class.getSimpleName();
	
	private String     mShortName     = null;
	private String     mPlatformName  = null;
	private Context    mContext       = null;
	private CRMarket   mMarket 	   = null;
	
	CRConfigPrefencesHelper mConfigHelper = null;
	
	private CRConfigParams mConfigParams = null;

	private int        mWidth         = 0;
	private int        mHeight        = 0;
	
	/**
	 * Number of unforced ShowCRBanner calls; saved through mConfigHelper after each change and
	 * read back in initCRBanner.
	 */
	private int     mCounter          = 0;
	
	// constructor

	private ZaldarenCRBanner(){
	    
	}

	static public ZaldarenCRBanner getInstance() {
	     return _instance;
	}
	
	/**
	 * Show/Give a try to show a cross banner (if allowed).
	 * @param force Setting to 'true' will force a banner, 'false' will invoke the logic.
	 */
	public void ShowCRBanner(boolean force)
	{
		Log.d(class_tag, "Period "+mConfigParams.getPeriod()+ " Delay  "+mConfigParams.getDelay() + " Counter  "+mCounter);
		// A delay or period of 0 disables banners even when forced. Otherwise, with delay 3 and
		// period 5, counts 0 to 2 show nothing, 3 shows (equal to delay), 4 does not, and 5 and 10
		// do (multiples of period). The counter is tested before it is incremented.
		if (mConfigParams.getDelay() != 0 && mConfigParams.getPeriod() != 0
				&& (force || mCounter >= mConfigParams.getDelay())
				&& (force || mCounter==mConfigParams.getDelay() || mCounter%mConfigParams.getPeriod()==0) )
		{
			// Show Banner
			try { 
				AdLoadUrlHandler handler = new AdLoadUrlHandler();
				AdLoadUrlAsyncTask htmlTask = new AdLoadUrlAsyncTask(handler);
				// The banner request sends the platformName given to initCRBanner, while the
				// config request sends the chosen market's name.
				String url = String
						.format(AdUtils.server(AdUtils.AD_HOST) + "/cr/html?platform=%s&appid=%s&width=%s&height=%s",
								mPlatformName, mShortName, mWidth, mHeight);
				htmlTask.execute(url);
				
			}catch(Exception exception) {
				Log.e(class_tag, "Html preloading failed");
			}
		}

		// Forced calls leave the counter alone, so they do not shift the schedule.
		if (!force) {
			// Increase counter
			mCounter++;
			mConfigHelper.setCounter(mCounter);
		}

	}
	
	public void showCRBanner(){
		ShowCRBanner(false);
	}
	
	/**
	 * Returns the first market, in argument order, whose store app is installed, or null if none
	 * is.
	 */
	protected CRMarket selectMarket(Context pContext, CRMarket... pMarkets) {
		CRMarket market = null;
		for (CRMarket market_to_test : pMarkets) {
			if (market_to_test.checkMarket(pContext)) {
				market = market_to_test;
				break;
			}
		}

		return market;
	}
	
	public void initMarket(Context pContext, String platform){
		if (mMarket == null){
			CRMarket mListMarkets[] = CRMarket.values();
			CRMarket market = null;
			// With three constants this branch is skipped; the first installed store wins, and if
			// none is installed the last constant, ANDROID, is used.
			if (mListMarkets.length == 1)
			{
				market = mListMarkets[0];
			}
			if (market == null)
			{
				market = selectMarket(pContext, mListMarkets);
			}
			if (market == null)
			{
				market = mListMarkets[mListMarkets.length-1];
			}
			mMarket = market;
			// A mismatch is only logged; the detected market stays in use.
			if (!mMarket.getName().equalsIgnoreCase(platform)){
				Log.e(class_tag,"Critical error. Invalid platform. SDK think that "+mMarket.getName()+ 
						" programmist think that "+platform);
			}
		}
		
		
	}
	/**
	 * Represents your application to display cross references too
	 */
	public void initCRBanner(Context context, String shortName, String platformName) 
	{
		Log.e(class_tag,"Init CrossReference with short_name:="+shortName+" platformName:="+platformName);
// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, which
// AdLoadUrlHandler adds.
mContext = context.getApplicationContext();
		
		mShortName    = shortName;
		mPlatformName = platformName;
		
		if (mMarket == null){
			initMarket(mContext, platformName);
		}
		
		mConfigHelper = new CRConfigPrefencesHelper(mContext);
		
		mConfigParams = mConfigHelper.getConfig();
		
		// Loaded before the fetch below, so ShowCRBanner works from the stored values until new
		// ones arrive.
		mCounter = mConfigHelper.getCounter();
		
		// The full display size becomes the WebView size in AdBannerCRActivity.
		mWidth = context.getResources().getDisplayMetrics().widthPixels;
		mHeight = context.getResources().getDisplayMetrics().heightPixels;
		
		UrlHandler handler = new UrlHandler();
		UrlAsyncTask paramTask = new UrlAsyncTask(handler);
		String url = String.format(AdUtils.server(AdUtils.AD_HOST) + "/cr/json?platform=%s&appid=%s&width=%s&height=%s",
				mMarket.getName(), mShortName, mWidth, mHeight);
		paramTask.execute (url);
		
		
	}
	
	public class AdLoadUrlAsyncTask extends AsyncTask<String, Void, String>{
		private Handler mHandler;
		
		private String preLoadHtml(String url) throws ClientProtocolException, IOException{
			    HttpClient httpclient = new DefaultHttpClient();
			    Log.d(class_tag, "Compiled url "+url);
			    HttpGet httpget = new HttpGet(url);
			    try {
				    HttpResponse response = httpclient.execute(httpget);
				    HttpEntity entity = response.getEntity();
				    InputStream is = entity.getContent();
				    // Read the server response
				    Reader reader = new InputStreamReader(is, "utf-8");
				    // Reads in 8-character chunks; every line gets a "\n" back, so the result
				    // always ends with one.
				    BufferedReader in = new BufferedReader(reader, 8);
				    StringBuilder sb = new StringBuilder();
				    String line = null;
				    while ((line = in.readLine()) != null) {
				        sb.append(line + "\n");
				    }
				    String resString = sb.toString();

				    is.close();

				    return resString;
			    } finally {
			        // Shuts the client down even when reading throws; the exception still reaches
			        // doInBackground.
			        httpclient.getConnectionManager().shutdown();
			    }

		}
		
		public boolean validateHtml(String html) {
			try {
				// Accepts any text containing "html" in any case, such as an "<HTML>" tag.
				Pattern pattern = Pattern.compile("html",
						Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
				Matcher matcher = pattern.matcher(html);
				if (matcher.find()) {
					return true;
				}
			} catch (Exception e) {
				Log.e(class_tag, "InvalidateHtml get exaption" + e.toString());
			}
			Log.e(class_tag, "Url invalidate \n" + html);
			return false;
		}
		
		public AdLoadUrlAsyncTask(Handler handler){
			mHandler = handler;
		}
		
		
		@Override
		protected String doInBackground(String... url) {
		    String preloadString = null;
			try {
				preloadString = preLoadHtml(url[0]);
			}
			catch(Exception exeption){
				// Any failure gives null, which onPostExecute treats as no banner.
				Log.e(class_tag, "Cant preload html page");
			}
			return preloadString;
		}
		
		@Override
		protected void onPostExecute(String resultHtml) {
			// Null, empty or html-less responses are dropped without a message, so no activity
			// starts.
			if (resultHtml != null && !resultHtml.equals("") && validateHtml(resultHtml)){
				Message msg = Message.obtain(mHandler);
				msg.obj = resultHtml;
				msg.sendToTarget();
			}
		}
		
	}
	
	class AdLoadUrlHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String preloadHtml = (String) msg.obj;
			Intent intent = new Intent(mContext, AdBannerCRActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("width", mWidth);
			intent.putExtra("height", mHeight);
			intent.putExtra("appid", mShortName);
			intent.putExtra("url", preloadHtml);
			// The constant's name, which AdBannerCRActivity turns back into a market with
			// CRMarket.valueOf.
			intent.putExtra(AdBannerCRActivity.NAME_EXTRA_MARKET, mMarket.toString());
			mContext.startActivity(intent);
		}
	}
	
	public class UrlAsyncTask extends AsyncTask<String, Void, CRConfigParams> {
		private Handler mHandler;

		public UrlAsyncTask(Handler handler) {
			mHandler = handler;
		}

		@Override
		protected CRConfigParams doInBackground(String... url) {
			CRParamParser paramParser = new CRParamParser(url[0]);
			// UrlHandler ignores a null result.
			return paramParser.fetchParams();
		}

		@Override
		protected void onPostExecute(CRConfigParams resultParams) {
			Message msg = Message.obtain(mHandler);
			msg.obj = resultParams;
			msg.sendToTarget();
		}
	}

	class UrlHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			CRConfigParams newConfigParams = (CRConfigParams) msg.obj;

			if (newConfigParams != null) {
				int newDelay = newConfigParams.getDelay();
				int newPeriod = newConfigParams.getPeriod();

				// Saved only when the delay or period changed; the counter is kept as it is.
				if (mConfigParams.getDelay() != newDelay
						|| mConfigParams.getPeriod() != newPeriod) {
					
					mConfigParams = newConfigParams;
					mConfigHelper.setConfig(newDelay, newPeriod);
				}
			}
		}
	}
	
}
