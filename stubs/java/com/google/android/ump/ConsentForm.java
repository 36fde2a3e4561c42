/*
 * Stand-in for Google's User Messaging Platform ConsentForm: only its dismissal listener.
 */
package com.google.android.ump;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
