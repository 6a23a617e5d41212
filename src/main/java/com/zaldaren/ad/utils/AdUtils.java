/*
 * Builds the ad server's request URLs from printf templates whose base a system property can
 * replace. Fetches JSON answers over blocking HTTP GETs with Apache HttpClient. Also keeps the
 * library version string that callers set and read, and gives the device's ANDROID_ID.
 * ParamsParser and AdHandlerManager both fetch through getJSON.
 */
package com.zaldaren.ad.utils;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Addresses of the own ad server and device values for its requests.
 */
public class AdUtils {

	// the own ad server and the mediation server, as the code names them
	public static final String AD_HOST = "http://ads.banner-service.example:8002";

	// the two templates take the setting once, when this class loads
	// filled by AdManager: width, height, platform, order, user id, app id, version, device id,
	// age, gender, latitude, longitude, library version, test mode
	public static final String adURL = server(AD_HOST)
			+ "/ad?width=%d&height=%d&platform=%s&order=%d&userid=%s&appid=%s&version=%s&deviceid=%s"
			+ "&age=%d&gender=%s&lat=%s&lon=%s&lib=%s&test=%s";

	// platform, app id, version, library version
	public static final String paramsURL = server(AD_HOST)
			+ "/params?platform=%s&appid=%s&version=%s&lib=%s";

	/**
	 * Empty until setLibVersion is called; it is static, so one value is shared by every caller in
	 * the process.
	 */
	private static String libVersion = "";

	/**
	 * The ad-server setting: the base URL to use in place of the host the code names. It is the
	 * system property zaldaren.adserver when set, else codeHost itself.
	 */
	public static String server(String codeHost) {
		// Read on every call; AdHandlerManager builds its URLs per request, so it also sees a
		// property set after this class has loaded.
		String server = System.getProperty("zaldaren.adserver");
		// A property set to an empty string also falls back to codeHost.
		return (server != null && server.length() > 0) ? server : codeHost;
	}

	public static String getLibVersion() {
		return libVersion;
	}

	public static void setLibVersion(String version) {
		libVersion = version;
	}

	public static String getAndroidID(Context context) {
		// Reads the Secure setting ANDROID_ID through the context's ContentResolver.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * GETs a JSON object from the ad server (blocks), with the user agent when there is one; throws
	 * when the request fails or the answer is no 200 or no JSON object.
	 */
	public static JSONObject getJSON(String url, String userAgent) throws Exception {
		HttpGet httpGet = new HttpGet(url);
		if (userAgent != null) {
			httpGet.setHeader("User-Agent", userAgent);
		}
		// Each call makes a new DefaultHttpClient, so no connection is reused between requests.
		HttpResponse response = new DefaultHttpClient().execute(httpGet);
		// The body is read before the status check, so the entity is consumed even for an error
		// answer; a non-200 answer then throws with its status line.
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException("Answer " + response.getStatusLine());
		}
		// The JSONObject constructor throws JSONException when the body is not a single JSON
		// object; callers catch Exception for this and for the IOException alike.
		return new JSONObject(body);
	}
}
