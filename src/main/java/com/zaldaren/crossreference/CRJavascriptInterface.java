/*
 * Gives page script one method, which finishes the activity passed in.
 */
package com.zaldaren.crossreference;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class CRJavascriptInterface {
	Activity activity;
	
	CRJavascriptInterface(Activity activity){
		this.activity = activity;
	}
	
	@JavascriptInterface
	public void finishActivity(){
		activity.finish();
	}
	
}
