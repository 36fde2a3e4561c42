/*
 * Stand-in for Facebook's CallbackManager: it is handed the activity results; no Facebook
 * activity runs here, so none is its own.
 */
package com.facebook;

import android.content.Intent;
import android.util.Log;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> {
                Log.i("Facebook", "CallbackManager.onActivityResult " + requestCode + " " + resultCode);
                return false;
            };
        }
    }
}
