/*
 * Dialog with yes and no buttons and, when AdBanner.SHOW_ADV_GLOBAL is set, the app-wide ad
 * banner. Yes starts a MemoryGarbageCollector task with its static exit flag set, clears the
 * loaded-scenario markers, finishes the owner activity and records ad start-up state. No and the
 * Back key only cancel the dialog. The one shared banner view is moved into this dialog's Ad
 * container both when it is built and on every onStart.
 */
package com.zaldaren.pvnzoomfree.activities;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaldaren.ad.AdBanner;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.AdHandlerLayout;
import com.zaldaren.pvnzoomfree.GameParameters;
import com.zaldaren.pvnzoomfree.MemoryGarbageCollector;
import com.zaldaren.pvnzoomfree.R;
import com.zaldaren.pvnzoomfree.utils.Preferences;

public class QuitDialog extends Dialog implements Window.Callback
{
	ImageView quitNo;
	ImageView quitYes;

	private View.OnClickListener quitYesListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			// A fresh collector is made on each press and stored on MainMenuScreen, with the
			// static exit flag already set before it runs.
			MainMenuScreen.gmc = new MemoryGarbageCollector();
			MemoryGarbageCollector.gameExit = true;
			MainMenuScreen.gmc.execute();

			// Both markers are reset together to false and -1, and only when a scenario is flagged
			// as loaded with an index other than -1.
			if (GameParameters.isLoadedScenarioBacks && GameParameters.indexLoadedScenario != -1)
			{
				GameParameters.isLoadedScenarioBacks = false;
				GameParameters.indexLoadedScenario = -1;
			}

			// A dialog without an owner activity returns null here, and then no activity is
			// finished.
			if (QuitDialog.this.getOwnerActivity() != null)
			{
				QuitDialog.this.getOwnerActivity().finish();
			}

			// The start count is written through the main activity's app preferences, not through
			// this dialog's context.
			AdBanner.saveCountStartsInPreferences(Preferences.getEditerApp(MainMenuScreen.activity));

			AdBanner.showInterstitialOnStartup = true;
		}
	};

	private View.OnClickListener quitNoListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			QuitDialog.this.cancel();
		}
	};

	public QuitDialog(Context vContext, int vTheme)
	{
		super(vContext, vTheme);
		setContentView(R.layout.quit_dialog);

		quitNo = (ImageView) findViewById(R.id.quitNo);
		if (quitNo != null)
			quitNo.setOnClickListener(quitNoListener);

		quitYes = (ImageView) findViewById(R.id.quitYes);
		if (quitYes != null)
			quitYes.setOnClickListener(quitYesListener);

		if (AdBanner.SHOW_ADV_GLOBAL)
		{
			adContainer = (RelativeLayout) findViewById(R.id.Ad);

			// The banner is one static view shared across screens, created lazily with the main
			// activity as its context.
			if (AdBanner.banner == null)
				AdBanner.banner = new AdHandlerLayout(MainMenuScreen.activity, "YOUR_AD_APP_ID",
						"android",
						R.drawable.default_banner);

			AdBanner.banner.setAutoRefresh(true);
			AdBanner.banner.setFirstAdDelayed(false);
			AdBanner.banner.setVisibility(View.VISIBLE);

			// add ad view to layout
			RelativeLayout parent = (RelativeLayout) AdBanner.banner.getParent();
			// A view can have only one parent, so the banner is detached from wherever it sits
			// before being added here; removeAllViews also empties that old parent.
			if (parent != null)
				parent.removeAllViews();
			if (adContainer != null)
				adContainer.addView(AdBanner.banner, AdHandlerData.getBannerWidth(MainMenuScreen.activity),
						AdHandlerData.getBannerHeight(MainMenuScreen.activity));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean res = false;
		// Only the first press of Back cancels; a held key's repeats go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			if (MainMenuScreen.showLogHEapSize)
			{
				Log.i("QuitDialog 375", "minimum heap size=" + String.valueOf(MainMenuScreen.vr.getMinimumHeapSize()));
				Log.i("-", "" + String.valueOf(MainMenuScreen.vr.getExternalBytesAllocated()));
			}

			this.cancel();

			res = true;
		}
		else
		{
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	// banner
	private RelativeLayout adContainer;

	@Override
	protected void onStart()
	{
		Log.i("", "dialog onStart");

		// Repeats the constructor's banner setup each time the dialog starts, so the banner is
		// reattached if it was moved, but with the first ad delayed.
		if (AdBanner.SHOW_ADV_GLOBAL)
		{
			adContainer = (RelativeLayout) findViewById(R.id.Ad);

			if (AdBanner.banner == null)
			{
				Log.i("", "banner is null");
				AdBanner.banner = new AdHandlerLayout(MainMenuScreen.activity, "YOUR_AD_APP_ID",
						"android",
						R.drawable.default_banner);
			}

			AdBanner.banner.setAutoRefresh(true);
			AdBanner.banner.setFirstAdDelayed(true);
			AdBanner.banner.setVisibility(View.VISIBLE);

			// add ad view to layout
			RelativeLayout parent = (RelativeLayout) AdBanner.banner.getParent();
			if (parent != null)
				parent.removeAllViews();
			if (adContainer != null)
				adContainer.addView(AdBanner.banner, AdHandlerData.getBannerWidth(MainMenuScreen.activity),
						AdHandlerData.getBannerHeight(MainMenuScreen.activity));
		}
		super.onStart();
	}

}
