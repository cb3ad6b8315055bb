// Stand-in for Google Mobile Ads' AdListener: told about ad events (none happen with these stand-ins).
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}
