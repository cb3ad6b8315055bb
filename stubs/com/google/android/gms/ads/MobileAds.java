// Stand-in for Google Mobile Ads' MobileAds: records that the SDK was initialised, and with which app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private static final String TAG = "MobileAds";

    private static boolean initialized;
    private static String applicationId;

    private MobileAds() {
    }

    public static synchronized void initialize(Context context, String applicationCode) {
        initialized = true;
        applicationId = applicationCode;
        Log.i(TAG, "Initialized with application id " + applicationCode);
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }
}
