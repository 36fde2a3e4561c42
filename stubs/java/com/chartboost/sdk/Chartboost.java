/*
 * Stand-in for the Chartboost SDK (ad services can't be reached here). Once started, an
 * interstitial the delegate allows is displayed at once and a rewarded video completes with the
 * reward it holds; before the start both fail to load. Nothing is ever on screen, so back presses
 * are not consumed.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

public class Chartboost {
    private static final String TAG = "Chartboost";
    /**
     * Each completed rewarded video grants this fixed amount; in the real SDK the reward comes
     * from the ad's server settings.
     */
    private static final int rewardedVideoReward = 10;
    private static boolean started;
    private static ChartboostDelegate delegate = new ChartboostDelegate() {};

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.i(TAG, "startWithAppId " + appId);
        started = true;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setAutoCacheAds(boolean autoCache) {
        Log.i(TAG, "setAutoCacheAds " + autoCache);
    }

    public static void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest) {
        Log.i(TAG, "setShouldRequestInterstitialsInFirstSession " + shouldRequest);
    }

    public static void cacheInterstitial(String location) {
        Log.i(TAG, "cacheInterstitial " + location);
    }

    public static void showInterstitial(String location) {
        Log.i(TAG, "showInterstitial " + location);
        // The delegate hears the outcome synchronously, before this returns, and no cached ad is
        // needed; the real SDK shows a cached ad later.
        if (!started) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
        } else if (delegate.shouldDisplayInterstitial(location)) {
            delegate.didDisplayInterstitial(location);
        }
    }

    public static void showRewardedVideo(String location) {
        Log.i(TAG, "showRewardedVideo " + location);
        if (!started) {
            delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
        } else {
            delegate.didCompleteRewardedVideo(location, rewardedVideoReward);
        }
    }

    public static void showMoreApps(String location) {
        Log.i(TAG, "showMoreApps " + location);
    }

    public static boolean onBackPressed() {
        Log.i(TAG, "onBackPressed");
        return false;
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }
}
