/*
 * Reads the target URL and user agent from the launching intent's extras. A URL that is not http
 * or https is handed to the system through ACTION_VIEW and the activity finishes at once. Any
 * other URL is shown in a JavaScript-enabled WebView. Every link clicked inside the page goes
 * through the same check, so web links stay in the view and all other links leave it.
 */
package com.zaldaren.ad.obj;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app page an ad click opens: the clicked URL in a WebView with the ad's user agent.
 * Links that are no web pages (market://...) go to the app that handles them.
 */
public class ExtendableActivity extends Activity {

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A missing "url_message" extra closes the activity at once, just as a URL opened outside
		// does.
		String url = getIntent().getStringExtra("url_message");
		if (url == null || openOutside(url)) {
			finish();
			return;
		}
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		String userAgent = getIntent().getStringExtra("user_agent_message");
		if (userAgent != null) {
			mWebView.getSettings().setUserAgentString(userAgent);
		}
		// Returning true from shouldOverrideUrlLoading stops the WebView from loading that link;
		// returning false lets it load in place.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return openOutside(url);
			}
		});
		setContentView(mWebView);
		mWebView.loadUrl(url);
	}

	/**
	 * Only URLs beginning with "http:" or "https:" stay in the WebView. Any other URL goes to
	 * ACTION_VIEW and counts as handled even when no app accepts it; in that case the failure is
	 * only logged.
	 */
	private boolean openOutside(String url) {
		if (url.startsWith("http:") || url.startsWith("https:")) {
			return false;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.w("main", "Could not open " + url, e);
		}
		return true;
	}
}
