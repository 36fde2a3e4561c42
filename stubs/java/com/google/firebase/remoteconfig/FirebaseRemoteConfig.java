/*
 * Stand-in for Firebase Remote Config (its servers can't be reached here). The "server" is the
 * properties file remote-config.properties that ships in stubs/: fetch reads it into fetched
 * values, activate makes them active, and getValue gives an active value as REMOTE, any other key
 * as STATIC.
 */
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;
    private static final String SERVER = "remote-config.properties";
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private Properties fetched;
    private Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        Log.i("FirebaseRemoteConfig", "fetch " + cacheExpirationSeconds);
        try (InputStream in = FirebaseRemoteConfig.class.getClassLoader().getResourceAsStream(SERVER)) {
            if (in == null) {
                throw new FileNotFoundException(SERVER);
            }
            Properties values = new Properties();
            values.load(in);
            fetched = values;
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public synchronized Task<Boolean> activate() {
        boolean activated = fetched != null;
        if (activated) {
            active = fetched;
            fetched = null;
        }
        Log.i("FirebaseRemoteConfig", "activate " + activated);
        return Tasks.forResult(activated);
    }

    public synchronized FirebaseRemoteConfigValue getValue(final String key) {
        final String value = active.getProperty(key);
        return new FirebaseRemoteConfigValue() {
            @Override
            public String asString() {
                return value == null ? "" : value;
            }

            @Override
            public int getSource() {
                return value == null ? VALUE_SOURCE_STATIC : VALUE_SOURCE_REMOTE;
            }
        };
    }
}
