/*
 * Loads and shows one rewarded ad at a time, following the same message and event pattern as the
 * interstitial plugin. Unlike that plugin, load and show reply "OK" to the sender as soon as the
 * work is posted to the UI thread, and the only event after showing is "admob-rewarded-completed",
 * which comes from the reward listener. mRewardedAd holds the loaded ad. It is set on load and
 * cleared on show, dismissal or load failure, so each ad can be shown only once.
 */
package com.nornelin.plugins.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nornelin.plugins.NginePlugin;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmobRewardedAds extends NginePlugin {
    private static final String TAG = "ngine-admob";

    /**
     * Wraps Run so that exceptions are logged rather than thrown on the UI thread; self refers to
     * the plugin that posted the runnable.
     */
    abstract class admobRunnable implements Runnable {
        AdmobRewardedAds self;
        admobRunnable(AdmobRewardedAds self) {
            this.self = self;
        }

        public void run() {
            try {
                Run();
            } catch (Exception ex) {
                Log.e("ngine-admob", "Runnable error: " + ex.toString());
            }
        }

        public abstract void Run();
    }
    /**
     * This overrides the base default of false.
     */
    @Override public boolean shouldAddToView() { return true; }

    @Override
    public String getPluginPrefix() {
        return "admob-rewarded";
    }
    /**
     * Null until a load succeeds, and null again after the ad is shown or dismissed.
     */
    private RewardedAd mRewardedAd;

    public AdmobRewardedAds(Context context) {
        super(context);
        // Scrollbars are turned off on this layout in both directions.
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    @Override public String plugin_send(String messageNameStr, JSONObject jsonObj) {
        Log.e("ngine-admob", messageNameStr + " - " + jsonObj.toString());
        try {
            if (messageNameStr.equals("admob-rewarded-load")) {
                // If unit_id is missing, the JSONException skips the "OK" return and the sender
                // gets null instead.
                final String adUnitId = jsonObj.getString("unit_id");
                runOnUiThread(new admobRunnable(this) {
                    public void Run() {
                        // An ad that is already held is reported as loaded again without a new
                        // request.
                        if (mRewardedAd != null) {
                            Log.i(TAG, "already loaded");
                            pushEvent("admob-rewarded-loaded", new JSONObject());
                            return;
                        }

                        AdRequest adRequest = new AdRequest.Builder().build();

                        RewardedAd.load(getContext(), adUnitId,
                                adRequest, new RewardedAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        // Handle the error.
                                        Log.d(TAG, loadAdError.getMessage());
                                        // Clearing the field lets a later load message retry.
                                        mRewardedAd = null;

                                        pushEvent("admob-rewarded-loadfailed", new JSONObject());
                                    }

                                    @Override
                                    public void onAdLoaded(RewardedAd rewardedAd) {
                                        mRewardedAd = rewardedAd;
                                        Log.d(TAG, "Ad was loaded.");

                                        pushEvent("admob-rewarded-loaded", new JSONObject());

                                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                // called when ad is shown.
                                                Log.d(TAG, "Ad was shown.");
                                                // Cleared once the ad is showing, so a second show
                                                // message finds null and does nothing.
                                                mRewardedAd = null;
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                // Called when ad fails to show.
                                                Log.d(TAG, "Ad failed to show.");
                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // Called when ad is dismissed.
                                                // Set the ad reference to null so you don't show the ad a second time.
                                                Log.d(TAG, "Ad was dismissed.");

                                                // Dismissal clears the field as well, so it is null
                                                // after an ad has been displayed.
                                                mRewardedAd = null;
                                            }
                                        });
                                    }
                                });
                    }
                });
                // "OK" means only that the load was queued; whether it succeeded arrives later as
                // an event.
                return "OK";
            }
            else if (messageNameStr.equals("admob-rewarded-show")) {
                runOnUiThread(new admobRunnable(this) {
                    public void Run() {
                        // With no loaded ad, nothing happens and no event is pushed, even though
                        // the sender has already received "OK".
                        if (mRewardedAd != null) {
                            Activity activityContext = (Activity) self.getContext();
                            mRewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    // Handle the reward.
                                    Log.d(TAG, "The user earned the reward.");

                                    // This event is pushed only when the reward listener fires;
                                    // closing the ad before earning the reward produces no event
                                    // at all.
                                    pushEvent("admob-rewarded-completed", new JSONObject());

                                }
                            });
                        }
                    }
                });
                return "OK";
            }
        }
        catch(JSONException e) {
            Log.e("ngine-admob", messageNameStr + " - " + jsonObj.toString() + " -- " +  e.toString());
        }
        // Unknown messages and payloads that fail to parse end here with a null reply.
        return null;
    }
}
