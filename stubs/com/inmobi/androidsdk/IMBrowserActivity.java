// Stand-in for the InMobi ad SDK's in-app browser activity; the real SDK is not available.
// Only its presence matters: AdHandlerAdapter.getAdapter checks it before using InMobi.
package com.inmobi.androidsdk;

import android.app.Activity;

public class IMBrowserActivity extends Activity {
}
