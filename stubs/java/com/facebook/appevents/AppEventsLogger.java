/*
 * Stand-in for Facebook's AppEventsLogger (its services can't be reached here): logs the call.
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("Facebook", "activateApp");
    }
}
