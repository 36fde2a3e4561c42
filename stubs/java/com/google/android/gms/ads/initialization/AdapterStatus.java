/*
 * Stand-in for Google Mobile Ads' AdapterStatus: one mediation adapter's state.
 */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
