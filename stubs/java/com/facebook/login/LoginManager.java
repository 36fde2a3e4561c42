/*
 * Stand-in for Facebook's LoginManager (sign-in services can't be reached here): a sign-in
 * succeeds at once for a local user with a new token and user id; signing out clears the token.
 */
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Random;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private final Random random = new Random();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i("Facebook", "logInWithReadPermissions " + permissions);
        AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), Long.toString(1000000000L + random.nextInt(Integer.MAX_VALUE)));
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }

    public void logOut() {
        Log.i("Facebook", "logOut");
        AccessToken.setCurrentAccessToken(null);
    }
}
