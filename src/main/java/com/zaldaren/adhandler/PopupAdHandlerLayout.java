package com.zaldaren.adhandler;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldaren.adhandler.obj.Adnetwork;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * The class helping to dynamically arrange advertisements inside the AdHandler
 * layout as a popup with a title, banners and "OK" / "Cancel" buttons.
 * User can choose to launch the market through "OK" button.
 */
public class PopupAdHandlerLayout extends RelativeLayout implements IAdHandlerLayout {

	/**
	 * Title text size in dp, converted to pixels before it is applied.
	 */
	private static final int TEXT_SIZE_DP = 15;

	/**
	 * Distinct ids let the banner area sit BELOW the title and the buttons sit BELOW the banner
	 * area.
	 */
	private static final int TITLE_VIEW_ID = 1;

	private static final int BANNER_LAYOUT_ID = 2;

	private static final int PADDING = 10;

	private static final int BANNER_WIDTH_DP = 320;

	private static final int BANNER_HEIGHT_DP = 50;

	private static final String class_tag = PopupAdHandlerLayout.class
			.getSimpleName();

	private WeakReference<Activity> activityReference;

	private TextView textView;

	private RelativeLayout bannerLayout;

	private int bannerWidth;

	private int bannerHeight;

	private Button buttonCancel;

	private static final String CANCEL = "Cancel";

	private static final String OK = "OK";

	private String[] titleTexts = {
			"Free \"thank you\" for a click",
			"While you're reading this, zombies have already taken over the world. Click on the banner, you have nothing to lose!",
			"Save Starving Developer - click on the banner!",
			"Ads making you sick? Relax and click!",
			"Click on the banner, maybe it will make you immortal… but probably not." };

	/**
	 * Bound to the looper of the thread that builds the layout, so posted adds and removals run
	 * there in the order they were posted.
	 */
	private Handler handler = new Handler();

	private int bannerCount = 0;

	/**
	 * Public constructor for the popup layout.
	 * 
	 * @param context
	 *            Link to the current activity.
	 */
	public PopupAdHandlerLayout(Activity context) {
		// Order matters: getResources() needs super() first, the banner area reads the title's id,
		// and the buttons area reads the banner area's id.
		super(context);
		activityReference = new WeakReference<Activity>(context);
		bannerWidth = convertDpToPixels(BANNER_WIDTH_DP);
		bannerHeight = convertDpToPixels(BANNER_HEIGHT_DP);
		addTitleArea(context);
		addBannersArea(context);
		addButtonsArea(context);
		setBackgroundColor(Color.BLACK);
	}

	/**
	 * Both buttons share the banner width and split it evenly through weight 1.
	 */
	private void addButtonsArea(final Activity activity) {
		LayoutParams buttonsLayoutParams = new LayoutParams(bannerWidth,
				LayoutParams.WRAP_CONTENT);
		buttonsLayoutParams.addRule(RelativeLayout.BELOW, bannerLayout.getId());

		LinearLayout linearLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		Button buttonOk = new Button(activity);
		buttonOk.setText(OK);

		buttonCancel = new Button(activity);
		buttonCancel.setText(CANCEL);

		linearLayout.addView(buttonOk, linearParams);
		linearLayout.addView(buttonCancel, linearParams);

		addView(linearLayout, buttonsLayoutParams);

		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});

		// A touch listener, so this runs for every touch event (down, move, up), not only for a
		// completed click.
		buttonOk.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forward the touch to the first banner, or open the store when there is none
				if (bannerLayout.getChildCount() > 0) {
					// Each event goes to the first banner wrapper, which counts a click on
					// ACTION_UP; after ACTION_UP the activity is finished.
					bannerLayout.getChildAt(0).dispatchTouchEvent(event);
					if (event.getAction() == MotionEvent.ACTION_UP)
						activity.finish();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent;
					if (AdHandlerData.APP_PLATFORM_NAME.equals("amazon")) {
						intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=SAMPLEGAMES%20INC&node=2350149011"));
					} else {
						intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://search?q=pub:SAMPLEGAMES"));
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activityReference.get().startActivity(intent);
				}
				// Returning false leaves the event to the button's own handling.
				return false;
			}
		});

	}

	/**
	 * Holds the stacked banner wrappers; the width is fixed and the height follows the content.
	 */
	private void addBannersArea(Activity context) {
		bannerLayout = new RelativeLayout(context);
		bannerLayout.setId(BANNER_LAYOUT_ID);
		LayoutParams bannerLayoutParams = new LayoutParams(bannerWidth,
				LayoutParams.WRAP_CONTENT);
		bannerLayoutParams.addRule(RelativeLayout.BELOW, textView.getId());
		addView(bannerLayout, bannerLayoutParams);
	}

	private int convertDpToPixels(int dp) {
		Resources r = getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());
		return px;
	}

	private void addTitleArea(Activity context) {
		LayoutParams titleParams = new LayoutParams(bannerWidth,
				LayoutParams.WRAP_CONTENT);
		textView = new TextView(context);
		Random random = new Random();
		// nextInt(length) picks an index from 0 to length - 1, so each popup shows one of the five
		// titles.
		String titleText = titleTexts[random.nextInt(titleTexts.length)];
		textView.setText(titleText);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDpToPixels(TEXT_SIZE_DP));
		textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		textView.setId(TITLE_VIEW_ID);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(textView, titleParams);
	}

	/**
	 * Adds subview to the popup layout.
	 * 
	 * @param subView
	 *            The view which represents the advertisement.
	 * 
	 * @return The sublayout of the popup layout.
	 */
	
	public PopupBannerLayout pushPopupSubview(ViewGroup subView, Adnetwork network) {
		
		// Two separate LayoutParams are needed because each view keeps its own instance: this one
		// sizes the ad inside its wrapper, and the next one places the wrapper.
		LayoutParams bannerParams = new LayoutParams(bannerWidth, bannerHeight);

		Activity activity = getActivity();

		// addView rejects a child that already has a parent, so the ad is first detached, for
		// example from the zero-size pre-push slot in this layout.
		if (subView.getParent() != null) {
			((ViewGroup) subView.getParent()).removeView(subView);
		}

		LayoutParams bannerLayoutParams = new LayoutParams(bannerWidth, bannerHeight);
		PopupBannerLayout popupBannerLayout = new PopupBannerLayout(activity, network);
		// Banners stack downward with padding above the first only. At density 2, bannerHeight is
		// 100 px and padding is 20 px, so the third banner (count 2) gets topMargin 220.
		bannerLayoutParams.topMargin = bannerHeight * bannerCount + convertDpToPixels(PADDING);
		bannerCount++;
		bannerLayout.addView(popupBannerLayout, bannerLayoutParams);

		popupBannerLayout.addView(subView, bannerParams);
		return popupBannerLayout;
	}

	/**
	 * Implement of the interface method. Handler used here.
	 * @param subView represents the advertisement
	 * @param network current ad network
	 */
	@Override
	public void pushSubView(ViewGroup subView, Adnetwork network) {
		// The click handler lets the wrapper report a tap, and it is held until the window goes
		// invisible.
		PopupBannerLayout popupBannerLayout = pushPopupSubview(subView, network);
		popupBannerLayout.setHandler(clickHandler);
	}

	/**
	 * Implement of the interface method. Handler doesn't used here.
	 * @param subView represents the advertisement
	 */
	@Override
	public void pushSubView(ViewGroup subView) {
		// No network and no click handler, so taps on this banner are only logged.
		pushPopupSubview(subView, null);
	}

	/**
	 * Realisation of the interface method. Adds the view with zero size.
	 * @param subView is the advertisement view to add.
	 * @param network the current network container.
	 */
	@Override
	public void prePushSubView(ViewGroup subView, Adnetwork network) {
		// Attaches the ad at 0x0 so it sits in the hierarchy without taking space;
		// pushPopupSubview later detaches it from here.
		LayoutParams prePushParams = new LayoutParams(0, 0);
		addView(subView, prePushParams);
	}
	
	/**
	 * Overwrites the rollover() method, that does nothing for the popup layout.
	 */
	@Override
	public void rollover() {
	}

	/**
	 * msg.obj must be the banner's callback Handler; any other object fails the cast and is only
	 * logged.
	 */
	private Handler clickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				clickedCallBackHandler = (Handler) msg.obj;
				clicked = true;
			} catch (Exception e) {
				Log.e(PopupAdHandlerLayout.class.getName(), e.toString());
			}

		}
	};

	boolean clicked = false;
	Handler clickedCallBackHandler = null;

	/**
	 * Clears any pending click callback whenever the window becomes visible.
	 */
	private void onVisible(Activity activity) {
		clickedCallBackHandler = null;
	}

	/**
	 * A pending tap is reported once when the window leaves view, then the activity is finished;
	 * with no pending tap nothing happens.
	 */
	private void onInvisible(Activity activity) {
		if (clickedCallBackHandler != null) {
			clickedCallBackHandler.sendEmptyMessage(0);
			clickedCallBackHandler = null;
			activity.finish();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		Activity activity = activityReference.get();
		if (visibility == View.VISIBLE)
			onVisible(activity);
		else
			onInvisible(activity);
	}

	@Override
	public Activity getActivity() {
		return activityReference.get();
	}

	
	/**
	 * Realisation of the interface method.
	 * @param subView is the advertisement view to add.
	 */
	@Override
	public void addViewToLayout(ViewGroup subView) {
		// Runs with a null network, so the wrapper's impression and click reports carry no
		// network.
		Log.e(PopupAdHandlerLayout.class.getName(),
				"Popup class cant get newtwork, please check this for right statistic");
	    handler.post(new ViewAdRunnable(this, subView));
	}

	/**
	 * Realisation of the interface method.
	 * @param subView is the advertisement view to add.
	 * @param network the current network container.
	 */
	@Override
	public void addViewToLayout(ViewGroup subView, Adnetwork network) {
		// runPrePush is false, so the ad always goes into the banner stack.
		handler.post(new ViewAdRunnable(this, subView, network, false));		
	}

	/**
	 * Realisation of the interface method.
	 */
	@Override
	public void resetRollover() {
	}

	/**
	 * Realisation of the interface method.
	 * @param adView is the ad view to remove.
	 */
	@Override
	public void removePrePushView(final View adView) {

		// Posted so the removal runs after any add already queued on the same handler.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				removeView(adView);		
			}
		});
	}
}
