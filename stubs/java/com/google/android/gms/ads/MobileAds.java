/*
 * Stand-in for Google Mobile Ads' MobileAds (ad services can't be reached here): initialization
 * completes at once with no mediation adapters, and the muted flag is kept.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    private static boolean appMuted;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("MobileAds", "initialize");
        listener.onInitializationComplete(new InitializationStatus() {
            @Override
            public Map<String, AdapterStatus> getAdapterStatusMap() {
                return Collections.emptyMap();
            }
        });
    }

    public static void setAppMuted(boolean muted) {
        Log.i("MobileAds", "setAppMuted " + muted);
        appMuted = muted;
    }
}
