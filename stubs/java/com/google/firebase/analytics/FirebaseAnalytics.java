/*
 * Stand-in for Firebase Analytics (not served in the version called, and its servers can't be
 * reached here): keeps nothing, logs each call with its values.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder values = new StringBuilder();
        for (String key : params.keySet()) {
            values.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, "logEvent " + name + values);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "setCurrentScreen " + screenName);
    }
}
