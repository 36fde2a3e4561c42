/*
 * Stand-in for the Vungle SDK (ad services can't be reached here). init makes an ad playable and
 * tells the listeners once they are set; a play runs through at once to a full view; before init
 * the ad is unavailable.
 */
package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

public class VunglePub {
    private static final String TAG = "Vungle";
    private static final int videoDurationMillis = 15000;
    private static final VunglePub instance = new VunglePub();
    private final AdConfig globalAdConfig = new AdConfig();
    private EventListener[] listeners = new EventListener[0];
    private boolean adPlayable;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        Log.i(TAG, "init " + appId);
        adPlayable = true;
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners = eventListeners;
        for (EventListener listener : listeners) {
            if (adPlayable) {
                listener.onAdPlayableChanged(true);
            }
        }
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public boolean isAdPlayable() {
        return adPlayable;
    }

    public void playAd(AdConfig config) {
        Log.i(TAG, "playAd " + config);
        for (EventListener listener : listeners) {
            if (!adPlayable) {
                listener.onAdUnavailable("Vungle is not initialized");
                continue;
            }
            listener.onAdStart();
            listener.onVideoView(true, videoDurationMillis, videoDurationMillis);
            listener.onAdEnd(false);
        }
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }
}
