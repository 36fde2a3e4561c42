/*
 * Stand-in for Google Mobile Ads' AdLoadCallback: the outcome of a load.
 */
package com.google.android.gms.ads;

import android.util.Log;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** No ad server here: a non-empty ad unit id loads the ad, an empty one fails. */
    public static <AdT> void load(String adUnitId, AdT ad, AdLoadCallback<AdT> callback) {
        Log.i("MobileAds", "load " + ad.getClass().getSimpleName() + " unit_id=" + adUnitId);
        if (adUnitId.isEmpty()) {
            callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: empty ad unit id"));
        } else {
            callback.onAdLoaded(ad);
        }
    }
}
