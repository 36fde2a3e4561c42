/*
 * Stand-in for Unity Ads' MetaData (a mediation ad network, not reachable here): keeps the values
 * it is given once committed.
 */
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> committed = new HashMap<String, Object>();
    private final Map<String, Object> values = new HashMap<String, Object>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public void commit() {
        Log.i("UnityAds", "MetaData.commit " + values);
        committed.putAll(values);
    }
}
