package com.zaldaren.ad.obj;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app page an ad click opens: the clicked URL in a WebView with the ad's user agent.
 */
public class ExtendableActivity extends Activity {

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		String userAgent = getIntent().getStringExtra("user_agent_message");
		if (userAgent != null) {
			mWebView.getSettings().setUserAgentString(userAgent);
		}
		// links of the page stay in this view
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);

		String url = getIntent().getStringExtra("url_message");
		if (url != null) {
			mWebView.loadUrl(url);
		} else {
			finish();
		}
	}

}
