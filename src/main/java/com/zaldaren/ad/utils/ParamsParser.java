/*
 * Turns the ad server's params JSON into an AdParams through AdUtils.getJSON. The call blocks, so
 * it must run off the UI thread.
 */
package com.zaldaren.ad.utils;

import com.zaldaren.ad.obj.AdParams;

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
			// getInt throws when "refresh_rate" is missing or cannot be read as an int, which also
			// leads to the null return.
			return new AdParams(AdUtils.getJSON(url, userAgent).getInt("refresh_rate"));
		} catch (Exception e) {
			AdLog.e(class_tag, "Cannot fetch params from " + url, e);
			return null;
		}
	}
}
