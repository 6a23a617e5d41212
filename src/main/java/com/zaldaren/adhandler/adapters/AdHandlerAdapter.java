package com.zaldaren.adhandler.adapters;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zaldaren.ad.utils.AdLog;
import com.zaldaren.adhandler.AdHandlerData;
import com.zaldaren.adhandler.IAdHandlerLayout;
import com.zaldaren.adhandler.obj.Adnetwork;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * This abstract class works as a parent for the specific AdHandler adapters. 
 * Defines and provides all the necessary functions for the child classes.
 */
public abstract class AdHandlerAdapter {

	public final static String class_tag = AdHandlerAdapter.class.getName();
	
	/**
	 * One adapter for the whole process; handle() closes the previous one before replacing it.
	 */
	private static AdHandlerAdapter mCurrentAdapter = null;
	protected final WeakReference<IAdHandlerLayout> adHandlerLayoutReference;
	protected final WeakReference<Activity> activityReference;
	protected Adnetwork network;
	protected View adView;
	protected boolean test = false;
	protected Handler handler;

	/**
	 * Public constructor for the AdHandlerAdapter.
	 * @param adHandlerLayout The AdHandlerLayout object.
	 * @param network The current Adnetwork.
	 * @param activity The current Activity
	 * @param h Handler to "send" the help message.
	 */
	public AdHandlerAdapter(IAdHandlerLayout adHandlerLayout, Adnetwork network, Activity activity, Handler h) {
		this.adHandlerLayoutReference = new WeakReference<IAdHandlerLayout>(adHandlerLayout);
		// When a layout is given, its activity is used and the activity argument is ignored.
		if (adHandlerLayout != null)
			this.activityReference = new WeakReference<Activity>(
					adHandlerLayout.getActivity());
		else
			this.activityReference = new WeakReference<Activity>(activity);
		this.network = network;
		this.handler = h;
		this.test = false;
	}

	/**
	 * Closes current adapter.
	 */
	public static void closeCurrentAdapter() {
		if (mCurrentAdapter != null)
			mCurrentAdapter.closeAdapted();
	}

	/**
	 * Reports with what = INTER_AD_RECEIVED and arg1 = the network id; does nothing without a handler.
	 */
	protected void sendMessage() {
		if (this.handler != null) {
			Message msg = Message.obtain(handler,
					AdHandlerData.INTER_AD_RECEIVED, network.id, 0);
			msg.sendToTarget();
		}
	}

	/**
	 *  Provides the specific adapter according to the passed Adnetwork parameters.
	 * @param adhandlerLayout the current AdHandlerLayout object. 
	 * @param network the Adnetwork object to provide the proper adapter.
	 * @return the provided adapter.
	 */
	public static AdHandlerAdapter getAdapter(IAdHandlerLayout adhandlerLayout,
			Adnetwork network) {
		return getAdapter(adhandlerLayout, network, null, null);
	}

	/**
	 * Provides the specific adapter according to the passed Adnetwork
	 * parameters. Version for the caller without the layout.
	 * 
	 * @param activity
	 *            is the current activity.
	 * @param network
	 *            Adnetwork of the required adapter.
	 * @param h
	 *            Handler to get a message.
	 * @return the suitable adapter.
	 */
	public static AdHandlerAdapter getAdapter(Activity activity,
			Adnetwork network, Handler h) {
		return getAdapter(null, network, activity, h);
	}

	/**
	 * Provides the specific adapter according to the passed Adnetwork
	 * parameters. There are a lot of other options for this function comparing
	 * to the simpler variants.
	 * 
	 * @param adhandlerLayout
	 *            is the current AdHandlerLayout object.
	 * @param network
	 *            Adnetwork to create the proper adapter.
	 * @param activity
	 *            is the current activity.
	 * @param h
	 *            Handler for current activity.
	 * @return the suitable adapter.
	 */
	public static AdHandlerAdapter getAdapter(IAdHandlerLayout adhandlerLayout,
			Adnetwork network, Activity activity, Handler h) {

		AdHandlerAdapter adapter = null;
		try {
			// network must be non-null; a null here throws outside the catch below.
			switch (network.id) {
			case Adnetwork.ADMOB_CODE:
				// Class.forName throws ClassNotFoundException when the SDK is not on the
				// classpath, and the catch below turns that into a null adapter.
				if (Class.forName("com.google.ads.AdView") != null) {
					adapter = new AdMobAdapter(adhandlerLayout, network,
							activity, h);
				} else {
					adapter = unknownAdNetwork(network);
				}
				break;
			case Adnetwork.MM_CODE:
				if (Class.forName("com.millennialmedia.android.MMAdView") != null) {
					adapter = new MMediaAdapter(adhandlerLayout, network,
							activity, h);
				} else {
					adapter = unknownAdNetwork(network);
				}
				break;
			case Adnetwork.INMOBI_CODE:
				if (Class.forName("com.inmobi.androidsdk.IMBrowserActivity") != null) {
					adapter = new InmobiAdapter(adhandlerLayout, network,
							activity, h);
				} else {
					adapter = unknownAdNetwork(network);
				}
				break;
			case Adnetwork.SMAATO_CODE:
				if (Class.forName("com.smaato.soma.BannerView") != null) {
					adapter = new SmaatoAdapter(adhandlerLayout, network,
							activity, h);
				} else {
					adapter = unknownAdNetwork(network);
				}
				break;
			case Adnetwork.PONTIFLEX_CODE:
				if (Class
						.forName("com.pontiflex.mobile.webview.sdk.AdManager") != null) {
					adapter = new PontiflexAdapter(adhandlerLayout, network,
							activity, h);
				} else {
					Log.w("main", "Class not found " + network.id);
					adapter = unknownAdNetwork(network);
				}
				break;
			case Adnetwork.ZALDAREN_CODE:
				if (Class.forName("com.zaldaren.ad.AdLayout") != null) {
					adapter = new ZaldarenAdapter(adhandlerLayout, network,
							activity, h);
				} else {
					adapter = unknownAdNetwork(network);
				}
				break;
			case Adnetwork.YUME_CODE:
				// This network is chosen by API level alone, with no class check.
				if (isSdkApiMoreOrEquals(8)) {
					adapter = new YuMeAdapter(adhandlerLayout, network,
							activity, h);
				} else {
					Log.w("main", "YuMe is not supported. API level less than 8");
					adapter = unknownAdNetwork(network);
				}
				break;
			case Adnetwork.TRANSPERA_CODE:
				if (Class.forName("com.transpera.sdk.android.videoad.TransperaAd") != null) {
					adapter = new TransperaAdapter(adhandlerLayout, network,
							activity, h);
				} else {
					adapter = unknownAdNetwork(network);
				}
				break;
			case Adnetwork.NEXAGE_CODE:
				if (Class.forName("com.nexage.android.NexageAdView") != null) {
					adapter = new NexageAdapter(adhandlerLayout, network,
							activity, h);
				} else {
					adapter = unknownAdNetwork(network);
				}
				break;
			case Adnetwork.JUMPTAP_CODE:
				if (Class.forName("com.jumptap.adtag.JtAdView") != null) {
					adapter = new JumptapAdapter(adhandlerLayout, network,
							activity, h);
				} else {
					adapter = unknownAdNetwork(network);
				}
				break;
			case Adnetwork.MOPUB_CODE:
				if (Class.forName("com.mopub.mobileads.MoPubActivity") != null) {
					adapter = new MoPubAdapter(adhandlerLayout, network,
							activity, h);
				} else {
					adapter = unknownAdNetwork(network);
				}
				break;
			case Adnetwork.INNERACTIVE_CODE:
				if (Class.forName("com.inneractive.api.ads.InneractiveAd") != null) {
					adapter = new InneractiveAdapter(adhandlerLayout, network,
							activity, h);
				} else {
					adapter = unknownAdNetwork(network);
				}
				break;
			case Adnetwork.APPLOVIN_CODE:
				if (Class.forName("com.applovin.adview.AppLovinAdView") != null) {
					adapter = new ApplovinAdapter(adhandlerLayout, network,
							activity, h);
				} else {
					adapter = unknownAdNetwork(network);
				}
				break;
			case Adnetwork.GREYSTRIPE_CODE:
				if (Class.forName("com.greystripe.android.sdk.BannerView") != null) {
					adapter = new GreystripeAdapter(adhandlerLayout, network,
							activity, h);
				} else {
					adapter = unknownAdNetwork(network);
				}
				break;
			case Adnetwork.TAPIT_CODE:
				if (Class.forName("com.tapit.adview.AdView") != null) {
					adapter = new TapItAdapter(adhandlerLayout, network,
							activity, h);
				} else {
					adapter = unknownAdNetwork(network);
				}
				break;
			default:
				adapter = unknownAdNetwork(network);
				break;
			}
		} catch (ClassNotFoundException e) {
			Log.e(
					class_tag,
					"Class not implemented in this module version. Error = "
							+ e);
			adapter = unknownAdNetwork(network);
		}
		return adapter;

	}

	/**
	 * Checks the Android API version.
	 * 
	 * @param apiLevel
	 *            is the desired Android API level.
	 * @return boolean value, TRUE if the Android api version is not smaller
	 *         than required, FALSE otherwise.
	 */
	private static boolean isSdkApiMoreOrEquals(int apiLevel) {
		// Any reflection failure leaves this false, so the network is treated as unsupported.
		boolean suitable = false;

		try {
			Class buildClass = Build.VERSION.class;
			Field sdkIntInfo = buildClass.getDeclaredField("SDK_INT");
			int sdkInt = sdkIntInfo.getInt(null);
			suitable = (sdkInt >= apiLevel);
		} catch (NoSuchFieldException e) {
			Log.e("main", e.toString());
		} catch (SecurityException e) {
			Log.e("main", e.toString());
		} catch (IllegalAccessException e) {
			Log.e("main", e.toString());
		}

		return suitable;
	}

	/**
	 * Always returns null; callers treat null as "no adapter".
	 */
	public static AdHandlerAdapter unknownAdNetwork(Adnetwork network) {
		Log.w("main", "Unsupported network type: " + network.id);
		return null;
	}

	/**
	 * Provides the suitable adapter and handles it. 
	 * @param adhandlerLayout The AdHandlerLayout object to handle.
	 * @param network THe ad Network we're working with.
	 * @param activity The current Activity.
	 * @throws Throwable
	 */
	public static void handle(IAdHandlerLayout adhandlerLayout,
			Adnetwork network, Activity activity) throws Throwable {
		// The previous adapter is closed even if no new one is found. It is then left null and an
		// exception is thrown.
		if (mCurrentAdapter != null) {
			mCurrentAdapter.closeAdapted();
		}
		// The activity argument is not passed on; the adapter takes its activity from the layout.
		mCurrentAdapter = getAdapter(adhandlerLayout, network);
		if (mCurrentAdapter == null)
			throw new Exception("Invalid adapter");
		mCurrentAdapter.handle();
	}

	public abstract void handle();

	public View getAdView() {
		return adView;
	}

	protected void onFailedToReceiveNextAd() {
		String logText = "Network: " + network.id + " failure \n\n";
		AdLog.d(class_tag, logText);
		AdHandlerData.addText(logText);

		IAdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
		if (adHandlerLayout != null)
			adHandlerLayout.rollover();
	}

	protected void onReceiveNextAd(ViewGroup nextView, HashMap<String, String> options) {
		String logText = "Network: " + network.id + " success \n";
		AdHandlerData.addText(logText);
		Log.d("main", logText);

		IAdHandlerLayout iAdHandlerLayout = adHandlerLayoutReference.get();
		if (iAdHandlerLayout != null) {
			if (options != null){
				// A FAKE_ID option overwrites fakeId on the shared network object, so later users
				// of that object see it.
				String fakeId = options.get("FAKE_ID"); 
				if (fakeId != null)
					network.fakeId = fakeId;
			}
			
			iAdHandlerLayout.addViewToLayout(nextView, network);
		}
	}
	
	protected void onReceiveNextAd(ViewGroup nextView){
		onReceiveNextAd(nextView, null);
	}
	
    /**
     * Removes the specified view from the AdHandlerLayout
     * @param adView the view to remove
     */
    protected void removePrePushView(View adView) {
        IAdHandlerLayout iAdHandlerLayout = adHandlerLayoutReference.get();
        if (iAdHandlerLayout != null) {
        	iAdHandlerLayout.removePrePushView(adView);
        }
    }

	/**
	 * No-op by default; handle() calls it on the outgoing adapter.
	 */
	protected void closeAdapted() {
	}
	
	/**
	 * Prepare interstitial ad.
	 */
	public abstract void prepareInterstitialAd();
	
	/**
	 * Show interstitial ad.
	 */
	public abstract void showInterstitialAd();
}
