/*
 * Stand-in for the Pangle mediation adapter (a mediation ad network, not reachable here): keeps
 * the GDPR consent it is given.
 */
package com.google.ads.mediation.pangle;

import android.util.Log;

public class PangleMediationAdapter {
    private static int gdprConsent = -1;

    public static void setGDPRConsent(int consent) {
        Log.i("Pangle", "setGDPRConsent " + consent);
        gdprConsent = consent;
    }
}
