// Stand-in for the MoPub ad SDK's full-screen ad activity; the real SDK is not available.
// Only its presence matters: AdHandlerAdapter.getAdapter checks it before using MoPub.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubActivity extends Activity {
}
