/*
 * Stand-in for Facebook's FacebookSdk (its services can't be reached here).
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.i("Facebook", "sdkInitialize");
    }
}
