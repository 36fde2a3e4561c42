/*
 * Stand-in for Firebase Remote Config's value: its text and where it came from.
 */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();

    int getSource();
}
