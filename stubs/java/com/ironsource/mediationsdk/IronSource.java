/*
 * Stand-in for IronSource (a mediation ad network, not reachable here): keeps the consent it is
 * given; pause and resume do nothing else.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

public class IronSource {
    private static boolean consent;

    public static void setConsent(boolean consent) {
        Log.i("IronSource", "setConsent " + consent);
        IronSource.consent = consent;
    }

    public static void onPause(Activity activity) {
        Log.i("IronSource", "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i("IronSource", "onResume");
    }
}
