/*
 * Stand-in for AppLovin's privacy settings (a mediation ad network, not reachable here): keeps the
 * consent it is given.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        Log.i("AppLovin", "setHasUserConsent " + consent);
        hasUserConsent = consent;
    }
}
