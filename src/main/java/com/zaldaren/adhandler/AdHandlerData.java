package com.zaldaren.adhandler;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.greystripe.android.sdk.GSSDK;
import com.zaldaren.ad.utils.AdLog;
import com.zaldaren.ad.utils.AdUtils;
import com.zaldaren.adhandler.adapters.AdHandlerAdapter;
import com.zaldaren.adhandler.obj.Adnetwork;
import com.zaldaren.adhandler.obj.Contact;
import com.zaldaren.adhandler.obj.Extra;
import com.zaldaren.adhandler.obj.Gender;
import com.zaldaren.adhandler.obj.PopupActivity;
import com.zaldaren.crossreference.ZaldarenCRBanner;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdHandlerData {
    private static final String RESTART = "ZaldarenAdPrefs";
    private static final String AD_PREFS = "ZaldarenAdPrefs";

    // base popup interval in ms, multiplied by the ads-free rate from the config
    private static long mPopupExpireTimeout = 1 * 60 * 1000;

    public static final String class_tag = AdHandlerData.class.getName();

    public static String APP_SHORT_NAME = "";
    public static String APP_PLATFORM_NAME = "android";

    private static TextView textViewTestMode = null;
    public StringBuilder log;
    private static boolean testBuildMode = false;

    private static int[] networks = null;
    private static int[] interNetworks = null;

    private static Handler mAdHandler;

    public static AdHandlerManager admanager = null;
    public static AdHandlerAdapter interstitialAdapter = null;

    private static int bgColor;
    private static int textColor = 0xFF0000FF;
    private static ConnectivityManager cm = null;
    private static String userAgent;

    private static volatile boolean isConfigReady = false;
    private static boolean isFullscreenAdReady = false;
    private static boolean socialAdEnable = false;

    // Stores the current Greystripe info
    private static GSSDK greystripeSDK = null;

    public static final int INTER_AD_FAILED = 0;
    public static final int INTER_AD_RECEIVED = 1;

    public static final int CONFIG_READY = 2;
    public static final int AD_REQUESTED = 3;
    public static final int INTER_AD_AIRPUSH = 4;
    public static final int INTER_AD_LEADBOLT = 5;
    public static final int INTER_AD_APPLOVIN = 6;
    public static final int POPUP_ADS_STOP_PRESSED = 7;
    private static final ScheduledExecutorService scheduler = Executors
            .newScheduledThreadPool(3);
    private static Handler textViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (textViewTestMode != null) {
                textViewTestMode.append((CharSequence) msg.obj);
            }
        }
    };

    public static void addText(String text) {
        if (testBuildMode) {
            Message msg = new Message();
            String time = AdLog.getCurrentTime() + ": ";
            msg.obj = time + text;
            textViewHandler.sendMessage(msg);
        }
    }

    public static void clearLog() {
        if (testBuildMode && textViewTestMode != null) {
            textViewTestMode.setText("");
        }
    }

    public static void testBuild(TextView view) {
        textViewTestMode = view;
        testBuildMode = true;
    }

    public static String getAppVersion(Context context) {
        String version = "";
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e1) {
        }

        if (pInfo != null)
            version += pInfo.versionName;
        return version;
    }

    public static AdHandlerAdapter getInterstitialAdapter(Activity act) {
        int networkID = admanager != null ? admanager.getFirstInterNetworkID() : -1;
        return getInterstitialAdapter(act, networkID);
    }

    public static boolean showGreystripe(Activity activity) {
        return (greystripeSDK == null) ? false : greystripeSDK
                .displayAd(activity);
    }

    public static boolean isInterstitialReady() {
        return isFullscreenAdReady;
    }

    public static Handler getAdHandler() {
        return mAdHandler;
    }

    public static int getBannerWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int width = 0;

        width = dm.widthPixels;
        int tmpWidth = dm.heightPixels;
        if (width > tmpWidth) {
            width = tmpWidth;
        }

        return width;
    }

    public static int getBannerHeight(Context context) {
        return getBannerHeight(context, false);
    }

    public static int getBannerHeight(Context context, boolean onlyBanner) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int width = 0;
        int height = 0;

        width = dm.widthPixels;
        int tmpWidth = dm.heightPixels;
        if (width > tmpWidth) {
            width = tmpWidth;
        }

        if (width < 320) {
            height = onlyBanner ? 33 : 33;
        } else if (width < 480) {
            height = onlyBanner ? 50 :
                    50;
        } else {
            height = 75;
        }

        return height;
    }

    public static void setNetworks(int[] networks) {
        AdHandlerData.networks = networks;
    }

    public static List<Adnetwork> getJSONNetworks() {
        return admanager != null ? admanager.getNetworks() : null;
    }

    public static void setInterNetworks(int[] interNetworks) {
        AdHandlerData.interNetworks = interNetworks;
    }

    public static int[] getNetworks() {
        return networks;
    }

    public static int[] getInterNetworks() {
        return interNetworks;
    }

    public static void setListener(Handler handler) {
        mAdHandler = handler;
    }

    public static void setBackgroundColor(int color) {
        bgColor = color;
    }

    public static void setTextColor(int color) {
        textColor = color;
    }

    public static int getBackgroundColor() {
        return bgColor;
    }

    public static int getTextColor() {
        return textColor;
    }

    public static void fetchConfig(Context ctx, String shortName, String platform) {

        fetchConfig(ctx, shortName, platform, Gender.UNKNOWN, 0);

    }

    public static void fetchConfig(Context ctx, String shortName) {
        fetchConfig(ctx, shortName, "android", Gender.UNKNOWN, 0);
    }

    /**
     * 
     * @param ctx
     *            context
     * @param shortName
     *            short name of the application
     * @param platform
     *            platfrom name
     * @param gender
     *            gender of user
     * @param age
     *            age of user
     */
    public static void fetchConfig(Context ctx, String shortName,
            String platform, Gender gender, int age) {

        updateServerConfig(ctx, shortName, platform, gender, age);

    }

    public static void showCRBanner() {
        ZaldarenCRBanner.getInstance().showCRBanner();
    }

    public static void showCRBannerForce() {
        ZaldarenCRBanner.getInstance().ShowCRBanner(true);
    }

    public static void showPopup(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(
                AdHandlerData.APP_SHORT_NAME, 0);

        long timestamp = prefs.getLong("popup_timestamp", -1);

        long current_time = System.currentTimeMillis();

        // 0 until the config has come, as AdHandlerLayout.getAdsFreeRate
        long minutes = admanager != null && admanager.getExtra() != null ? admanager.getExtra().adsFreeRate : 0;

        if ((mPopupExpireTimeout != -1 && current_time >= mPopupExpireTimeout
                * minutes + timestamp) || timestamp == -1) {
            Intent intent = new Intent(activity, PopupActivity.class);
            Bundle b = new Bundle();
            b.putString("short_name", AdHandlerData.APP_SHORT_NAME);
            b.putString("platform", AdHandlerData.APP_PLATFORM_NAME);
            intent.putExtras(b);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    public static void prepareInterstitialAd(Activity act) {
        prepareInterstitialAd(act, -1);
    }

    public static void prepareInterstitialAd(Activity act, int networkId) {

        final WeakReference<Activity> activity = new WeakReference<Activity>(
                act);
        
        final Handler prepareHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                Log.i("main", "prepareHandler START");
                admanager.resetInterstitialRollover();
                Adnetwork network = null;
                if (networkId > 0) {
                    network = admanager.getInterNetworkById(networkId);

                }
                if (network == null) {
                    network = admanager.getInterstitialRollover();
                }
                admanager
                        .prepareInterstitialAd(activity, network, mAdHandler);
                isFullscreenAdReady = true;
                Log.i("main", "prepareHandler END");

            }
            
        };
        
        Thread preparingThread = new Thread() {

            public void run() {
                isFullscreenAdReady = false;
                while (!isConfigReady) {
                    try {
                        Thread.sleep(1000);
                        Log.i("main","PREPARE THREADING");
                    } catch (InterruptedException e) {
                        Log.e("main", "Prepare Thread unable to sleep", e);
                    }

                }
                
                prepareHandler.sendEmptyMessage(0);

            }

        };
        preparingThread.start();

    }

    public static void showInterstitialAd() {

        if (admanager == null) {
            Log.e(
                    "main",
                    "AD MANAGER is not ready. Need to call AdHandlerData.fetchConfig() and AdHandlerData.prepareInterstitial() before making call to AdHandlerData.showInterstitial()");
        } else {
            if (interstitialAdapter != null) {
                interstitialAdapter.showInterstitialAd();
            }
        }
    }

    /**
     * 
     * @param ctx
     * @deprecated no need to use this function
     */
    @Deprecated
    public static void sendZaldarenInfo(Context ctx) {
    }

    private static void doFirstStartStatistic(Context context, String aName,String aPlatform) {

        SharedPreferences settingPreferences = context.getSharedPreferences(
                context.getPackageName() + AdHandlerData.AD_PREFS, 0);
        boolean _restart = settingPreferences.getBoolean(AdHandlerData.RESTART,
                false);
        if (!_restart) {
            SharedPreferences.Editor editor = settingPreferences.edit();
            editor.putBoolean(AdHandlerData.RESTART, true);
            editor.commit();
            String url = String
                    .format(AdUtils.server("http://stats.example") + "/internal/download/?platform=%s&app=%s&landing=''",
                            aPlatform, aName);

            AdLog.d(class_tag, "first start statistic URL " + url);
            // the caller is the UI thread: the request goes out on the scheduler's
            scheduler.execute(new Runnable() {
                public void run() {
                    doRequest(url);
                }
            });

        }
    }

    private static void doRequest(String url) {
        try {

            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            client.execute(httpGet);
        } catch (ClientProtocolException e) {
            AdLog.d(class_tag, "ClientProtocolException " + e);
        } catch (IOException e) {
        }

    }

    private static void updateServerConfig(final Context context,
            final String aName, final String aPlatform, final Gender gender,
            final int age) {

        doFirstStartStatistic(context, aName,aPlatform);

        AdLog.e(class_tag, "Init Android module " + ", module version := "
                + "1.1.5" + " . Short name:= " + aName
                + " platform= " + aPlatform);

        final WeakReference<Context> activity = new WeakReference<Context>(
                context);

        cm = (ConnectivityManager) activity.get().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        isConfigReady = false;

        try {
            WebView wv = new WebView(context);
            WebSettings ws = wv.getSettings();
            userAgent = ws.getUserAgentString();
        } catch (Exception e1) {
            Log.e("main", "Cannot get/set user agent", e1);
        }
        // Starting thread to get config from server
        scheduler.scheduleAtFixedRate(new DataInitRunnable(activity.get(),
                aName, aPlatform, gender, age), 0, 3600, TimeUnit.SECONDS);

        // Init Zaldaren Link banner
        ZaldarenCRBanner.getInstance().initCRBanner(context, aName, aPlatform);

    }

    private static AdHandlerAdapter getInterstitialAdapter(Activity act,
            int networkId) {
        final WeakReference<Activity> activity = new WeakReference<Activity>(
                act);

        Adnetwork network = null;

        if (admanager == null) {
            Log.e("main",
                    "AdHandlerData.admanager is null. Call AdHandlerData.getInterstitialAdapter() later");
            return null;
        }
        if (networkId > 0) {
            network = admanager.getInterNetworkById(networkId);
        }

        if (network == null) {
        	return null;
        }
        return admanager.getInterstitialAdapter(activity, network, mAdHandler);

    }

    // TODO optimize isNetworkAvailable
    private static boolean isNetworkAvailable(Activity activity) {

        if (cm == null) {
            cm = (ConnectivityManager) activity.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();

    }

    private static class DataInitRunnable implements Runnable {

        private WeakReference<Context> activityReference;
        private String shortName;
        private String platform;
        private Gender gender;
        private int age;

        public DataInitRunnable(final Context activity, String shortName,
                String platform, Gender gender, int age) {
            super();
            this.activityReference = new WeakReference<Context>(activity);
            this.shortName = shortName;
            this.platform = platform;
            this.gender = gender;
            this.age = age;

        }

        @Override
        public void run() {
            Log.i("main", "DataInitRunnable THREADING START");
            isConfigReady = false;
            Context activity = activityReference.get();
            if (activity != null) {

                if (admanager == null) {
                    admanager = new AdHandlerManager(
                            new WeakReference<Context>(activity
                                    .getApplicationContext()), shortName,
                            platform, getBannerWidth(activity),
                            getBannerHeight(activity),
                            getAppVersion(activity));
                    admanager.setUserAgent(userAgent);
                    admanager.setVersion(getAppVersion(activity));
                    admanager.setAge(age);
                    admanager.setGender(gender);

                }
                admanager.updateServerConfig();
                Extra extra = admanager.getExtra();
                if (extra == null) {
                    // config not received yet, retry shortly
                    scheduler.schedule(this, 20, TimeUnit.SECONDS);
                } else {
                    admanager.setUserAgent(userAgent);
                    Adnetwork greystripe = admanager.getNetworkById(Adnetwork.GREYSTRIPE_CODE);
                    if (greystripe == null) {
                        greystripe = admanager.getInterNetworkById(Adnetwork.GREYSTRIPE_CODE);
                    }

                    isConfigReady = true;
                    if (mAdHandler != null) {
                        mAdHandler.sendEmptyMessage(CONFIG_READY);
                    }
                }
                Log.i("main", "DataInitRunnable THREADING END");

            }
        }
    }

    public static class ContactsInitRunnable implements Runnable {

        private final static int MAX_PHOTO_CONTACT = 40;
        private final static int MAX_NO_PHOTO_CONTACT = 20;
        private final static ArrayList<Contact> contactWithPhotoList = new ArrayList<Contact>(
                MAX_PHOTO_CONTACT);
        private final static ArrayList<Contact> contactWithoutPhotoList = new ArrayList<Contact>(
                MAX_NO_PHOTO_CONTACT);
        private WeakReference<Context> activityReference;

        @Override
        public void run() {
            ContentResolver cr = activityReference.get().getContentResolver();
            String whereName = ContactsContract.Data.MIMETYPE + " = ? ";
            String[] whereNameParams = new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
            Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI, null,
                    whereName, whereNameParams,
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
            while (cur.moveToNext()) {

                String firstName = cur
                        .getString(cur
                                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                if (firstName == null)
                    continue;

                String photoId = cur
                        .getString(cur
                                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHOTO_ID));

                String contactId = cur.getString(cur
                        .getColumnIndex(ContactsContract.Data._ID));

                if (photoId != null) {
                    if (contactWithPhotoList.size() < MAX_PHOTO_CONTACT) {
                        contactWithPhotoList
                                .add(new Contact(contactId, photoId, firstName));

                    } else {
                        continue;
                    }
                } else {
                    if (contactWithoutPhotoList.size() < MAX_NO_PHOTO_CONTACT) {
                        contactWithoutPhotoList
                                .add(new Contact(contactId, photoId, firstName));
                    } else {
                        continue;
                    }
                }

            }
            cur.close();

        }

        public ContactsInitRunnable(Context context) {
            super();
            this.activityReference = new WeakReference<Context>(
                    context);
        }

        public static Bitmap loadContactPhoto(ContentResolver cr,
                long id, long photo_id) {

            Uri uri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, id);
            InputStream input = ContactsContract.Contacts
                    .openContactPhotoInputStream(cr, uri);
            if (input != null) {
                try {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }
            } else {
                Log.d("PHOTO", "first try failed to load photo");
            }
            byte[] photoBytes = null;
            Uri photoUri = ContentUris.withAppendedId(
                    ContactsContract.Data.CONTENT_URI, photo_id);
            Cursor c = cr.query(photoUri, new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null,
                    null);
            try {
                if (c.moveToFirst())
                    photoBytes = c.getBlob(0);

            } catch (Exception ee) {
                Log.d("Exception in loadContactPhoto method", ee.toString());
            } finally {

                c.close();
            }

            if (photoBytes != null) {
                return BitmapFactory.decodeByteArray(photoBytes, 0,
                        photoBytes.length);
            } else {
                Log.d("PHOTO", "second try also failed");
            }

            return null;
        }

        public static ArrayList<Contact> getContactWithPhotoList() {
            return contactWithPhotoList;
        }

        public static ArrayList<Contact> getContactWithoutPhotoList() {
            return contactWithoutPhotoList;
        }

    }
}
