/*
 * Stand-in for Vungle's EventListener: what a played ad reports.
 */
package com.vungle.publisher;

public interface EventListener {
    void onAdEnd(boolean wasCallToActionClicked);

    void onAdStart();

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

    void onAdPlayableChanged(boolean isAdPlayable);

    void onAdUnavailable(String reason);
}
