/*
 * Shows preloaded banner HTML full screen in a WebView and closes itself on the first link
 * followed, a load error, a cancelled dialog or a call from page script. onCreate reads the size,
 * the HTML and the market name from the launching intent, shows a cancelable progress dialog and
 * then builds the view. The page stays invisible until BannerWebViewClient sees it finish loading,
 * which also hides the dialog. Links the page follows are handed to the chosen CRMarket to open,
 * and mProgressDialog is shared by every path that closes the screen.
 */
package com.zaldaren.crossreference;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AdBannerCRActivity extends Activity{
	private static final String class_tag = AdBannerCRActivity.class.getSimpleName();
	
	public static final String NAME_EXTRA_MARKET = "market";
	
	private ProgressDialog mProgressDialog;
	/**
	 * Requested WebView size in pixels; a 0 in either one means fill the parent (see setupViews).
	 */
	private int mWidth  = 0;
	private int mHeight = 0;
	/**
	 * Used when the intent carries no market name.
	 */
	private CRMarket mMarket = CRMarket.ANDROID;

	private WebView mWebView = null;

	/**
	 * Holds HTML markup itself, not an address, even though it arrives under the "url" extra.
	 */
	private String mPreloadHtml = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setupViews calls setContentView, or requesting the window feature fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		Intent intent = getIntent();
		mWidth        = intent.getIntExtra("width", 0);
		mHeight       = intent.getIntExtra("height", 0);
		mPreloadHtml  = intent.getStringExtra("url");
		String market = intent.getStringExtra(NAME_EXTRA_MARKET);
		if (market != null) {
		  // valueOf needs an exact constant name such as "ANDROID"; any other string throws
		  // IllegalArgumentException.
		  mMarket = CRMarket.valueOf(market);
		}
		mProgressDialog = null;
		showProgressDialog();
	    
		setupViews();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Only when leaving for good, so the dialog is not left on the window of a finishing
		// activity.
		if(this.isFinishing()){
			hideProgressDialog();			
		}
	}
	
	private void showProgressDialog() {
		// Indeterminate and cancelable: back cancels it, and cancelling closes the whole banner
		// screen.
		mProgressDialog = ProgressDialog.show(AdBannerCRActivity.this, "", "Loading ...", true, true);
		mProgressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				hideProgressDialog();
				AdBannerCRActivity.this.finish();
			}
		});

	}

	private void hideProgressDialog() {
		// The field is cleared on both branches, so the repeated calls from the cancel listener,
		// onPause and onPageFinished do nothing after the first.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}else{
			mProgressDialog = null;
		}
	}

	private void setupViews(){
		int width = mWidth;
		int height = mHeight;
		// Example: extras of 480 by 0 make both sides FILL_PARENT, not just the height.
		if (!(width > 0 && height > 0)) {
			width = LayoutParams.FILL_PARENT;
			height = LayoutParams.FILL_PARENT;
		}
		
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
			width, height);
		LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		mWebView = new WebView(this);
		mWebView.setLayoutParams(webViewParams);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new BannerWebViewClient());
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		// Lets page script call AdBannerActivity.finishActivity() to close this screen.
		mWebView.addJavascriptInterface(new CRJavascriptInterface(this), "AdBannerActivity");
		
		LinearLayout rootLayout = new LinearLayout(this);
		rootLayout.setLayoutParams(rootLayoutParams);
		rootLayout.setGravity(Gravity.CENTER);
		
		setContentView(rootLayout);
		rootLayout.addView(mWebView);
		// Made visible only in onPageFinished, so a page still loading is not shown.
		mWebView.setVisibility(View.INVISIBLE);
		if(mPreloadHtml != null && !mPreloadHtml.equals("")){
			Log.d(class_tag, "Start load preloading url" + mPreloadHtml);
			mWebView.loadDataWithBaseURL(null,mPreloadHtml,"text/html","utf-8",null);
		}else{
			// With nothing to show the screen closes at once; onPause then dismisses the dialog.
			this.finish();
		}
	}

	private class BannerWebViewClient extends WebViewClient { 
		@Override 
		public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
			// Every link closes the screen, and returning true keeps the WebView from loading it;
			// only URLs without "closeBanner" are passed on to the market.
			finish();
			if(!urlString.contains("closeBanner")){
				Log.e(class_tag, "Ovverride urlString" + urlString);
				mMarket.openMarket(AdBannerCRActivity.this, view, urlString);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d(class_tag,"ERROR "+errorCode);
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error closes the banner instead of showing an error page.
			finish();
		}

		@Override 
		public void onPageFinished(WebView view, String url) { 
			mWebView.setVisibility(View.VISIBLE);
			hideProgressDialog();
		}

		
	} 
}
