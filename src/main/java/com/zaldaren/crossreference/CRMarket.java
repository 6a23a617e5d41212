/*
 * Lists the app stores a banner link can be opened in, each with a display name and the package
 * whose presence on the device marks that store as available. checkMarket scans the installed
 * packages for that package, and openMarket sends a link to the store. By default openMarket just
 * views the URL, while the first constant overrides it to read a product id from the link's
 * redirect first. Declaration order matters to callers that test the constants in turn and fall
 * back to the last one.
 */
package com.zaldaren.crossreference;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum CRMarket 
{
	NOOK ("Nook","com.bn.nook.shop")
	{	
		@Override
		public void openMarket(final Context pContext, WebView pView, final String pUrlString)
		{
			// The redirect lookup is network work: it runs in the background, and the intent is
			// started on the UI thread. Without a product id the link itself is viewed.
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String ean = "";
					URL secondURL;
					HttpURLConnection ucon = null;
					try {
					    URL url = new URL(pUrlString);

					    ucon = (HttpURLConnection) url
					            .openConnection();
					    // The redirect target is read from the Location header, not followed.
					    ucon.setInstanceFollowRedirects(false);
					    secondURL = new URL(ucon.getHeaderField("Location"));
					    // If either caught exception is thrown, ean stays empty and onPostExecute
					    // views the original link instead.
					    ean =getEanByUrl(secondURL);
					} catch (MalformedURLException e) {
					    Log.e(class_tag,"MalformedURLException in shouldOverrideUrlLoading()", e);
					} catch (IOException e) {
					    Log.e(class_tag, "IOException in shouldOverrideUrlLoading()", e);
					} finally {
					    if (ucon != null) {
					        ucon.disconnect();
					    }
					}
					return ean;
				}

				@Override
				protected void onPostExecute(String ean) {
					// Runs on the UI thread; an empty id means the lookup failed or the redirect
					// held no id.
					if (ean.length() != 0) {
						Intent i = new Intent();
						i.setAction("com.bn.sdk.shop.details");
						i.putExtra("product_details_ean", ean);
						pContext.startActivity(i);
					} else {
						pContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pUrlString)));
					}
				}
			}.execute();
		}
		
		private String getEanByUrl(URL barnesandnobleURL) {
			// Example: ".../e/9781234?x=1" matches "/e/9781234" and gives "9781234", because \w
			// stops at the "?".
			Pattern pattern = Pattern.compile("/e/\\w+");
			Matcher matcher = pattern.matcher(barnesandnobleURL.toString());
			String nookEan = "";
			if (matcher.find()) {
				nookEan = matcher.group().replace("/e/", "");
			} else {
			    Log.w(class_tag,"Nook ean is empty!");
			}
			return nookEan;
		}
		
	}, 
	
	AMAZON ("amazon","com.amazon.venezia"),
	
	ANDROID ("android","com.android.vending");
	
	private static final String class_tag = CRMarket.class.getSimpleName();
	
	private final String mName;
	private final String mPackageName;

	CRMarket(String pName, String pPackageName) {
		this.mName = pName;
		this.mPackageName = pPackageName;
	}

	public String getName(){
		return this.mName;
	}
	
	/**
	 * Linear search of all installed packages; false when no package has the exact name.
	 */
	public boolean checkMarket(Context pContext){
		boolean found = false;
		PackageManager pm = pContext.getPackageManager();
		List<PackageInfo> packges = pm.getInstalledPackages(0);
		for (PackageInfo packageInfo : packges)
        {
            if (this.mPackageName.equals(packageInfo.packageName))
            {
            	found = true;
            	break;
            }
        }
        return found;
	}	
	
	public void openMarket(Context pContext, WebView pView, String pUrlString){
		// pContext here is the banner activity, so the view intent starts from an activity.
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrlString));
		pContext.startActivity(viewIntent);
	}
}
