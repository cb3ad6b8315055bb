/*
 * Builds a plain ad request with no targeting or extras.
 */
package com.talratra.ionut.bizzy.utils;

import com.google.android.gms.ads.AdRequest;

public class AdUtils {

    public static AdRequest initAdRequest() {
        return new AdRequest.Builder().build();
    }
}
