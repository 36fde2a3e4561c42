/*
 * Stand-in for Mintegral's SDK factory (a mediation ad network, not reachable here): its one SDK
 * object keeps the consent and tracking flags it is given.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.util.Log;

public class MBridgeSDKFactory {
    public static class MBridgeSDK {
        private int consentStatus = -1;
        private boolean doNotTrack;

        public void setConsentStatus(Context context, int status) {
            Log.i("Mintegral", "setConsentStatus " + status);
            consentStatus = status;
        }

        public void setDoNotTrackStatus(boolean doNotTrack) {
            Log.i("Mintegral", "setDoNotTrackStatus " + doNotTrack);
            this.doNotTrack = doNotTrack;
        }
    }

    private static final MBridgeSDK sdk = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return sdk;
    }
}
