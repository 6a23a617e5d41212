package com.zaldaren.ad.utils;

import com.zaldaren.ad.obj.AdParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Fetches the own ad server's parameters, a JSON object such as {"refresh_rate": 30}.
 */
public class ParamsParser {
	private static final String class_tag = ParamsParser.class.getName();

	private String url;
	private String userAgent;

	public ParamsParser(String url, String userAgent) {
		this.url = url;
		this.userAgent = userAgent;
	}

	// null on failure
	public AdParams fetchParams() {
		try {
			HttpGet httpGet = new HttpGet(url);
			if (userAgent != null) {
				httpGet.setHeader("User-Agent", userAgent);
			}
			HttpResponse response = new DefaultHttpClient().execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
				return null;
			}
			JSONObject json = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
			return new AdParams(json.getInt("refresh_rate"));
		} catch (Exception e) {
			AdLog.e(class_tag, "Cannot fetch params from " + url, e);
			return null;
		}
	}
}
