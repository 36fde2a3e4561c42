/*
 * Stand-in for Google's User Messaging Platform: consent is never required here, so no form is
 * shown and the dismissal comes at once with no error.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Log.i("UMP", "loadAndShowConsentFormIfRequired: no form required");
        listener.onConsentFormDismissed(null);
    }
}
