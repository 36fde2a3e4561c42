/*
 * Stand-in for Facebook's GraphRequest (the Graph API can't be reached here): a "me" request
 * answers with what is known of the signed-in user, its id, or a null object without a token.
 */
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Log.i("Facebook", "GraphRequest me " + parameters.getString("fields") + " " + accessToken);
        JSONObject me = null;
        if (accessToken != null) {
            try {
                me = new JSONObject().put("id", accessToken.getUserId());
            } catch (JSONException e) {
                throw new FacebookException(e.toString());
            }
        }
        callback.onCompleted(me, new GraphResponse(me));
    }
}
