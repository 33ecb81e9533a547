// Stand-in for the Google Mobile Ads entry point (com.google.android.gms.ads.MobileAds): nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        // no ad service to start
    }
}
