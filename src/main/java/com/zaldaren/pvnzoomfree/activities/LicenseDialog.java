/*
 * Shows a dialog built from the error_dialog layout, with its text and button in the custom asset
 * font. Its button or the back key finishes the main menu activity held in
 * MainMenuScreen.activity. That static reference must be non-null when the dialog is built,
 * because its assets supply the font. Each exit path clears the reference after finishing.
 */
package com.zaldaren.pvnzoomfree.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zaldaren.pvnzoomfree.R;

public class LicenseDialog extends Dialog implements Window.Callback {

	public LicenseDialog(Context context) {
		super(context);

		setContentView(R.layout.error_dialog);
		
        Typeface font = null;
        // The font comes from the main activity's assets, not from this dialog's own context.
        font = Typeface.createFromAsset(MainMenuScreen.activity.getAssets(), "fonts/china2.TTF");   	  	    
        
	    TextView textLicense = (TextView)findViewById(R.id.textLicense);
	    if (textLicense != null){
	        if (font != null) textLicense.setTypeface(font);
	    }	      
	        
	    Button exit = ((Button) findViewById(R.id.ButtonLicense));
	    if (exit != null){
	        if (font != null) exit.setTypeface(font);
	    }	      
	    exit.setOnClickListener(quitNoListener);
	}

	private View.OnClickListener quitNoListener = new View.OnClickListener() {
		public void onClick(View v) {
    		MainMenuScreen.activity.finish();
    		// Clearing the shared reference after finishing leaves nothing pointing at the
    		// finished activity through this field.
    		MainMenuScreen.activity = null;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// First press only. With heap logging on, the minimum heap size and external byte count
		// are logged, and then the dialog exits the same way as the button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	 if (MainMenuScreen.showLogHEapSize) {
	        	 Log.i("QuitDialog 375", "minimum heap size="+String.valueOf(MainMenuScreen.vr.getMinimumHeapSize()));
	        	 Log.i("-", ""+String.valueOf(MainMenuScreen.vr.getExternalBytesAllocated()));
        	 }
          	 MainMenuScreen.activity.finish();
          	 MainMenuScreen.activity = null;
		} else {
			returnValue = super.onKeyDown(keyCode, event);                
		}		   

	  return returnValue;
   }
}
