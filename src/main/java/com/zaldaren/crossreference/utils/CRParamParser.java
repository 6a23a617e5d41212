/*
 * Downloads a JSON config from the given URL through AdUtils.getJSON and turns its delay and
 * period fields into a CRConfigParams.
 */
package com.zaldaren.crossreference.utils;

import android.util.Log;

import com.zaldaren.ad.utils.AdUtils;
import com.zaldaren.crossreference.utils.obj.CRConfigParams;

import org.json.JSONObject;

/**
 * Fetches the cross-reference config, a JSON object such as {"delay": 3, "period": 5}.
 */
public class CRParamParser {
	private static final String class_tag = CRParamParser.class.getSimpleName();

	private String mUrl;

	public CRParamParser(String url) {
		mUrl = url;
	}

	// null on failure
	public CRConfigParams fetchParams() {
		try {
			// Any exception, from the fetch or from getInt on a missing or non-integer field, ends
			// in the catch, is logged with the URL and yields null.
			JSONObject json = AdUtils.getJSON(mUrl, null);
			return new CRConfigParams(json.getInt("delay"), json.getInt("period"));
		} catch (Exception e) {
			Log.e(class_tag, "Cannot fetch config from " + mUrl, e);
			return null;
		}
	}
}
