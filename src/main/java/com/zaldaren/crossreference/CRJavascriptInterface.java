package com.zaldaren.crossreference;

import android.app.Activity;

public class CRJavascriptInterface {
	Activity activity;
	
	CRJavascriptInterface(Activity activity){
		this.activity = activity;
	}
	
	public void finishActivity(){
		activity.finish();
	}
	
}
