/*
 * A RelativeLayout that rotates banner ads from several networks. A single-thread scheduler first
 * runs InitRunnable, which builds the AdHandlerManager and loads the server config into mExtra.
 * The first config starts a chain in which RotateAdRunnable calls showAd to pick a network, and
 * handleAd then runs on the UI Handler and passes that network to AdHandlerAdapter. The adapter
 * answers through pushSubView, addViewToLayout or rollover, and addViewToLayout schedules the next
 * turn after refreshRate seconds. Window visibility and screen broadcasts set hasWindow and
 * isInSchedule, which decide whether the chain goes on or must be started again; offline or
 * without a network, a fallback banner background is shown instead.
 */
package com.zaldaren.adhandler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zaldaren.adhandler.adapters.AdHandlerAdapter;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.obj.Extra;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdHandlerLayout extends RelativeLayout implements IAdHandlerLayout {
    private static String class_tag = AdHandlerLayout.class.getName();
    public Extra mExtra;

    private String mName;
    private String mPlatform;
    /**
     * Read on the scheduler thread by showAd and InitRunnable and written on the UI thread, hence
     * volatile; cleared while the window is hidden or the screen is off.
     */
    private volatile boolean hasWindow;
    /**
     * True while an init or rotation chain is pending. onVisible and the screen-on branch start a
     * new chain only when it is false, so two chains never run side by side.
     */
    private volatile boolean isInSchedule;
    /**
     * Set by ACTION_UP or tryEmulateClick and consumed by onInvisible, which counts it as a click.
     */
    private boolean clicked;
    /**
     * Chosen by showAd or rollover and read by handleAd and pushSubView; pushSubView copies it to
     * activeNetwork, the network that onInvisible credits with a click.
     */
    public Adnetwork nextNetwork;
    public Adnetwork activeNetwork;
    private AdHandlerManager adManager;
    private WeakReference<Activity> activityReference;
    public WeakReference<RelativeLayout> superViewReference;
    private ScreenReceiver mReceiver;

    /**
     * Bound to the Looper of the thread that constructs the layout; scheduler tasks post here so
     * that views are touched only on that thread.
     */
    private final Handler handler = new Handler();
    private boolean autoRefresh = true;
    private boolean isFirstAdDelay = false;
    /**
     * Receives an empty message with what 0 each time onInvisible counts a click.
     */
    private Handler mClickListenerHandler = null;
    // Shut down when the window is detached (a task asked of it then is dropped) and made anew
    // when attached again.
    public ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1, new ThreadPoolExecutor.DiscardPolicy());
    private String userAgent;
    /**
     * Fallback background that handleAd sets again when no ad can be shown.
     */
    private int bannerResId;

    public AdHandlerLayout(Context context, String appShortName, String appPlatformName, int bannerBitmapResId) {
        super(context);
        // These are static fields, so the last layout constructed or setPlatform decides the
        // values for every instance.
        AdHandlerData.APP_SHORT_NAME = appShortName;
        AdHandlerData.APP_PLATFORM_NAME = appPlatformName;

        // The context must be an Activity, or this cast throws ClassCastException.
        activityReference = new WeakReference<Activity>((Activity) context);
        superViewReference = new WeakReference<RelativeLayout>(this);

        mName = appShortName;
        mPlatform = appPlatformName;

        hasWindow = true;
        // True from the start because the init task scheduled below is already the pending chain;
        // it calls showAd once the config first arrives.
        isInSchedule = true;
        bannerResId = bannerBitmapResId;

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // A throwaway WebView supplies the default user agent before the init task makes the
        // manager. If that fails, userAgent stays null and null is what reaches the manager.
        try {
            WebView wv = new WebView(context);
            WebSettings ws = wv.getSettings();
            userAgent = ws.getUserAgentString();
        } catch (Exception e) {
            Log.e("main", "Cannot get/set user agent in AdHandlerLayout", e);
        }

        // Runs at once and then every hour after each run ends, which keeps the server config
        // fresh.
        scheduler.scheduleWithFixedDelay(new InitRunnable(this, mName, mPlatform), 0, 3600L, TimeUnit.SECONDS);
        Log.e("main", "INIT RUNNABLE SHOULD START");

        // The background is skipped when the resource id is 0 or when the fixed package
        // isNookDevice looks for is installed.
        if (bannerBitmapResId != 0 && !isNookDevice(context))
            setBackgroundResource(bannerBitmapResId);
    }


    public AdHandlerLayout(Context context, String appShortName, int bannerBitmapResId) {
        this(context, appShortName, "android", bannerBitmapResId);
    }

    public AdHandlerLayout(Context context, String appShortName, String appPlatformName) {
        this(context, appShortName, appPlatformName, 0);
    }

    public void setOnClickBannerListener(Handler handler) {
        mClickListenerHandler = handler;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
        AdHandlerData.APP_PLATFORM_NAME = platform;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setFirstAdDelayed(boolean firstAdDelay) {
        this.isFirstAdDelay = firstAdDelay;
    }

    public int getAdsFreeRate() {
        return mExtra != null ? mExtra.adsFreeRate : 0;
    }


    public String getUserAgent() {
        return userAgent;
    }

    public AdHandlerManager getAdManager() {
        return adManager;
    }

    public void setAdManager(AdHandlerManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void rollover() {

        // After an adapter fails, the manager supplies another network. If it has none, its
        // rollover resets, and handleAd, seeing a null nextNetwork, shows the fallback banner.
        nextNetwork = adManager.getRollover();
        if (nextNetwork == null) {
            adManager.resetRollover();
        } else {
            Log.v(class_tag, "Start ask " + nextNetwork.id + " network");
        }

        handler.post(new HandleAdRunnable(this));
    }

    @Override
    public Activity getActivity() {
        return activityReference.get();
    }

    @Override
    public void addViewToLayout(ViewGroup subView) {
        addViewToLayout(subView, null);
    }

    @Override
    public void resetRollover() {
        if (getAdManager() != null) {
            getAdManager().resetRollover();
        }
    }

    @Override
    public void removePrePushView(View view) {

    }

    @Override
    public void addViewToLayout(ViewGroup subView, Adnetwork adNetwork) {
        // Success path: the rollover resets, the view is posted to the UI thread, and the next
        // rotation is scheduled refreshRate seconds later, which keeps the chain going.
        if (getAdManager() != null) {
            getAdManager().resetRollover();
        }
        handler.post(new ViewAdRunnable(this, subView, adNetwork, false));
        showThreadedDelayed();
    }

    @Override
    public void pushSubView(ViewGroup subView, Adnetwork adNetwork) {
        // The adNetwork argument is ignored; the network recorded is nextNetwork.
        pushSubView(subView);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        Activity activity = activityReference.get();

        if (visibility == View.VISIBLE) {
            onVisible(activity);
        } else {
            onInvisible(activity);
        }
    }

    @Override
    public void pushSubView(ViewGroup subView) {
        // superViewReference holds this layout itself, so the ad replaces this layout's own
        // children.
        RelativeLayout superView = superViewReference.get();
        if (superView == null || nextNetwork == null)
            return;

        activeNetwork = nextNetwork;

        // The impression is recorded before the view is placed, and only when nextNetwork is set.
        adManager.doImpressionRequest(activeNetwork);

        superView.removeAllViews();
        // an adapter may hand its view over inside a holder (MMediaAdapter): take it out first
        if (subView.getParent() != null)
            ((ViewGroup) subView.getParent()).removeView(subView);

        RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        subParams.addRule(RelativeLayout.BELOW);

        superView.addView(subView, subParams);
        // Clearing the background marks that an ad is showing: onInvisible and
        // onInterceptTouchEvent use a null background to tell an ad from the fallback banner.
        setBackgroundDrawable(null);
    }

    @Override
    public void prePushSubView(ViewGroup subView, Adnetwork adNetwork) {
        // Unlike pushSubView, this keeps the existing children and records no impression; the
        // height comes from AdHandlerData rather than matching the parent.
        RelativeLayout superView = superViewReference.get();
        if (superView == null) return;

        RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                AdHandlerData.getBannerHeight(activityReference.get(), true));

        subParams.addRule(RelativeLayout.BELOW);

        superView.addView(subView, subParams);
    }


    /**
     * Checks the full installed-package list for one fixed name; this runs in the constructor and
     * again at each fallback in handleAd.
     */
    private boolean isNookDevice(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.bn.nook.shop")) {
                return true;
            }
        }
        return false;
    }

    public void tryEmulateClick() {
        // The next onInvisible then counts a click just as it would after a real touch.
        clicked = true;
    }

    /**
     * Registered in onVisible and unregistered in onInvisible, so it listens only while the window
     * is visible.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // The scheduler keeps running. The next showAd then sees hasWindow false, clears
                // isInSchedule and ends the chain, which screen-on can start again.
                killAdHandler();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                hasWindow = true;
                if (!isInSchedule) {
                    isInSchedule = true;

                    // as onVisible: without the server config, init runs again instead of rotation
                    if (mExtra == null)
                        scheduler.schedule(new InitRunnable(AdHandlerLayout.this, mName, mPlatform), 0, TimeUnit.SECONDS);
                    else if (isFirstAdDelay)
                        showThreadedDelayed();
                    else
                        showThreadedNow();
                }
            }
        }
    }

    private void killAdHandler() {
        hasWindow = false;
    }

    private void showThreadedNow() {
        // No delay: the rotation starts as soon as the scheduler thread is free.
        scheduler.schedule(new RotateAdRunnable(this), 0, TimeUnit.SECONDS);
    }

    private void showThreadedDelayed() {
        // Without auto refresh the chain ends here, and the next onVisible or screen-on runs one
        // more rotation. Otherwise this expects mExtra to be set; with a refreshRate of 30, for
        // example, the next showAd runs 30 seconds later.
        if (!autoRefresh) {
            isInSchedule = false;
        } else
            scheduler.schedule(new RotateAdRunnable(this), mExtra.refreshRate, TimeUnit.SECONDS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after a detach: a new thread with the hourly init; onVisible, which
        // follows, starts the rotation again.
        if (scheduler.isShutdown()) {
            scheduler = new ScheduledThreadPoolExecutor(1, new ThreadPoolExecutor.DiscardPolicy());
            // The first init comes only after an hour, because when mExtra is still null, the
            // onVisible that follows runs init at once.
            scheduler.scheduleWithFixedDelay(new InitRunnable(this, mName, mPlatform), 3600L, 3600L, TimeUnit.SECONDS);
            isInSchedule = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The window is gone: the thread and its tasks end with it.
        scheduler.shutdownNow();
    }

    private void onVisible(Activity activity) {
        hasWindow = true;
        // A touch from before this visible period must not count as a click later.
        clicked = false;

        if (!isInSchedule) {
            isInSchedule = true;

            if (mExtra == null) {
                // Without a config, init runs first and starts the rotation itself, since
                // showThreadedDelayed needs mExtra.refreshRate.
                scheduler.schedule(new InitRunnable(this, mName, mPlatform), 0, TimeUnit.SECONDS);

            } else {
                if (isFirstAdDelay) {
                    showThreadedDelayed();
                } else {
                    showThreadedNow();
                }
            }
        }

        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // A new receiver is created each time the layout becomes visible; onInvisible unregisters
        // it.
        mReceiver = new ScreenReceiver();
        activity.registerReceiver(mReceiver, screenStateFilter);
    }

    private void onInvisible(Activity activity) {
        hasWindow = false;
        // The adapter is closed as the window leaves, before any click is counted.
        AdHandlerAdapter.closeCurrentAdapter();

        // clicked is set by ACTION_UP in dispatchTouchEvent. Leaving the window after such a touch
        // is counted as an ad click for the network currently shown; on the fallback banner (its
        // background, a store link) no network is shown and no ad click is counted.
        if (clicked) {
            if (getBackground() == null)
                adManager.doClickRequest(activeNetwork);

            clicked = false;

            if (mClickListenerHandler != null) {
                // The listener is told about each counted touch, on the fallback banner as well as
                // on an ad.
                mClickListenerHandler.sendEmptyMessage(0);
            }
        }

        try {
            // Android throws IllegalArgumentException when the receiver is not registered; it is
            // logged and the method goes on.
            activity.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            Log.e("main", "Caught IllegalArgumentException while unregistering ScreenReceiver", e);
        }
    }


    /**
     * Holds the layout weakly so that a queued post does not keep a discarded layout alive.
     */
    private static class HandleAdRunnable implements Runnable {
        private WeakReference<AdHandlerLayout> adHandlerLayoutReference;

        public HandleAdRunnable(AdHandlerLayout adHandlerLayout) {
            adHandlerLayoutReference = new WeakReference<AdHandlerLayout>(adHandlerLayout);
        }

        @Override
        public void run() {
            AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
            if (adHandlerLayout != null) {
                adHandlerLayout.handleAd();
            }
        }
    }

    private void showAd() {
        // Runs on the scheduler thread, called by RotateAdRunnable or by InitRunnable on the first
        // config.
        Log.d("main", "SHOW AD " + hasWindow);
        if (!hasWindow) {
            // Without a window the chain ends here; onVisible or screen-on starts it again because
            // isInSchedule is now false.
            isInSchedule = false;

        } else {
            nextNetwork = adManager.getNetwork();

            // The network choice happens on the scheduler thread, while handling the ad needs the
            // UI thread.
            handler.post(new HandleAdRunnable(this));
        }
    }

    private boolean isOnline(Activity activity) {
        boolean online = false;
        // Reports offline when the activity is gone or no active network exists.
        if (activity != null) {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null && cm.getActiveNetworkInfo() != null) {
                online = cm.getActiveNetworkInfo().isConnectedOrConnecting();
            }
        }

        return online;
    }

    private void handleAd() {
        // Listeners hear of every attempt, including ones that end in the fallback banner.
        Handler mainHandler = AdHandlerData.getAdHandler();
        if (mainHandler != null) {
            mainHandler.sendEmptyMessage(AdHandlerData.AD_REQUESTED);
        }

        // Offline, or no network to ask: the fallback background returns, the ad views go, and
        // another attempt follows after refreshRate seconds.
        if (!isOnline(activityReference.get()) || nextNetwork == null) {
            if (!isNookDevice(activityReference.get()))
                setBackgroundResource(bannerResId);
            showThreadedDelayed();
            if (superViewReference != null) {
                superViewReference.get().removeAllViews();
            }
            return;
        }

        // A hidden layout skips this turn and retries later; with auto refresh off, the request
        // goes ahead even when hidden.
        if (getVisibility() != View.VISIBLE && autoRefresh) {
            showThreadedDelayed();
            return;
        }

        try {
            // The request is recorded before the adapter runs; the adapter then reports back
            // through pushSubView, addViewToLayout or rollover.
            adManager.doRequestRequest(nextNetwork);
            AdHandlerAdapter.handle(this, nextNetwork, activityReference.get());
        } catch (Throwable e) {
            Log.w("main", "Caught an exception in adapter:", e);
            // Any Throwable from an adapter moves on to the next network, and rollover posts
            // handleAd again.
            rollover();
        }
    }

    /**
     * The scheduled task in each rotation turn; like HandleAdRunnable, it holds the layout weakly.
     */
    private static class RotateAdRunnable implements Runnable {
        private WeakReference<AdHandlerLayout> adHandlerLayoutReference;

        public RotateAdRunnable(AdHandlerLayout adHandlerLayout) {
            adHandlerLayoutReference = new WeakReference<AdHandlerLayout>(adHandlerLayout);
        }

        @Override
        public void run() {
            AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
            if (adHandlerLayout != null) {
                adHandlerLayout.showAd();
            }
        }
    }

    /**
     * Makes the manager on its first run with a live activity, then refreshes the config on each
     * run while a window is present; it runs on the scheduler thread, off the UI thread.
     */
    private static class InitRunnable implements Runnable {
        private WeakReference<AdHandlerLayout> adHandlerLayoutReference;
        private String shortName;
        private String platformName;

        public InitRunnable(AdHandlerLayout adHandlerLayout, String shortName, String platformName) {
            adHandlerLayoutReference = new WeakReference<AdHandlerLayout>(adHandlerLayout);
            this.shortName = shortName;
            this.platformName = platformName;
        }

        @Override
        public void run() {
            AdHandlerLayout adHandlerLayout = adHandlerLayoutReference.get();
            if (adHandlerLayout != null) {

                Activity activity = adHandlerLayout.activityReference.get();
                if (activity != null) {

                    if (adHandlerLayout.adManager == null) {
                        // The manager gets the application context, so it does not keep the
                        // activity alive.
                        adHandlerLayout.adManager = new AdHandlerManager(new WeakReference<Context>(activity.getApplicationContext()),
                                shortName, platformName,
                                AdHandlerData.getBannerWidth(activity),
                                AdHandlerData.getBannerHeight(activity),
                                AdHandlerData.getAppVersion(activity));
                        adHandlerLayout.adManager.setUserAgent(adHandlerLayout.userAgent);
                    }

                    // The rotation starts when the config first comes; once it runs, the hourly
                    // update leaves it, and its flag, alone.
                    boolean first = adHandlerLayout.mExtra == null;
                    // If no config has arrived yet, clearing isInSchedule lets onVisible or
                    // screen-on run init again; the hourly run still comes on its own.
                    if (!adHandlerLayout.hasWindow) {
                        if (first)
                            adHandlerLayout.isInSchedule = false;

                    } else {
                        adHandlerLayout.adManager.updateServerConfig();
                        adHandlerLayout.mExtra = adHandlerLayout.adManager.getExtra();

                        Log.i("main", "EXTRA " + adHandlerLayout.mExtra);
                        // No server config yet: retry shortly
                        if (adHandlerLayout.mExtra == null) {
                            // The same task is queued again as a one-off on the current scheduler,
                            // while isInSchedule stays true; the hourly fixed-delay run goes on
                            // separately.
                            adHandlerLayout.scheduler.schedule(this, 30L, TimeUnit.SECONDS);
                        } else if (first) {
                            // The first config starts the rotation directly on this thread; later
                            // hourly runs only replace mExtra.
                            adHandlerLayout.showAd();
                        }
                    }
                }
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Any ACTION_UP inside the layout counts, on an ad child or on the fallback banner; the
        // event is still dispatched normally.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            clicked = true;
        }

        return super.dispatchTouchEvent(e);
    }

    // A touch on the fallback banner background opens the publisher's store page
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Intent goToMarket;

        // The platform name chooses which of two store links is opened; the intent is built on
        // every intercepted event but used only on ACTION_DOWN.
        if (AdHandlerData.APP_PLATFORM_NAME.equals("amazon")) {
            goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=ExamplePublisher&node=2350149011"));
        } else {
            goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher"));
        }
        // Needed because the intent may be started from outside an activity task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                // The store page opens only while the fallback background is showing, not while an
                // ad is shown.
                if (getBackground() != null) {
                    try {
                        activityReference.get().startActivity(goToMarket);
                    } catch (Exception e) {
                        Log.w("main", "Could not handle click to market://search?q=pub:ExamplePublisher", e);
                    }
                }
                break;
            }
        }
        // Returning false never takes the touch away from the children, so ad views still receive
        // it.
        return false;
    }
}
