package com.zaldaren.crossreference.utils;

import android.util.Log;

import com.zaldaren.crossreference.utils.obj.CRConfigParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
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
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(mUrl));
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
				return null;
			}
			JSONObject json = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
			return new CRConfigParams(json.getInt("delay"), json.getInt("period"));
		} catch (Exception e) {
			Log.e(class_tag, "Cannot fetch config from " + mUrl, e);
			return null;
		}
	}
}
