/*
 * Loads and shows one interstitial ad at a time for native code. "admob-interstitial-load" with a
 * unit_id starts a load on the UI thread and reports the result through the "loaded" or
 * "loadfailed" events. "admob-interstitial-show" with a mute flag shows the held ad, and
 * dismissing it emits "admob-interstitial-closed". mInterstitialAd is the shared state: it is set
 * on a successful load and cleared on show, dismissal or load failure. Each loaded ad is therefore
 * shown at most once, and a new load is needed before the next show.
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmobInterstitials extends NginePlugin {
    /**
     * Runs Run and logs any exception instead of letting it reach the UI thread; self refers to
     * the plugin that posted the runnable.
     */
    abstract class admobRunnable implements Runnable {
        AdmobInterstitials self;
        admobRunnable(AdmobInterstitials self) {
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
     * Null means no ad is ready. It is read and written only inside UI-thread runnables and SDK
     * callbacks.
     */
    private InterstitialAd mInterstitialAd = null;
    @Override
    public String getPluginPrefix() {
        return "admob-interstitial";
    }
    public AdmobInterstitials(Context context) {
        super(context);
    }
    @Override public String plugin_send(String messageNameStr, JSONObject jsonObj) {
        // Every incoming message and its payload is logged at error level.
        Log.e("ngine-admob", messageNameStr + " - " + jsonObj.toString());
        try {
            if (messageNameStr.equals("admob-interstitial-load")) {
                // If unit_id is missing, getString throws JSONException, which is caught below,
                // and no load is posted.
                final String adUnitId = jsonObj.getString("unit_id");
                runOnUiThread(new admobRunnable(this) {
                    public void Run() {
                        // A load request while an ad is still held skips the network and
                        // re-reports "loaded", so native code can send load repeatedly.
                        if (mInterstitialAd != null) {
                            Log.i("ngine-admob", "already loaded");
                            pushEvent("admob-interstitial-loaded", new JSONObject());
                            return;
                        }

                        AdRequest request = new AdRequest.Builder().build();

                        // The result arrives later through the callback below rather than as a
                        // return value.
                        InterstitialAd.load(self.getContext(), adUnitId, request,
                                new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(InterstitialAd interstitialAd) {
                                        // The mInterstitialAd reference will be null until
                                        // an ad is loaded.
                                        mInterstitialAd = interstitialAd;
                                        Log.i("ngine-admob", "onAdLoaded");

                                        pushEvent("admob-interstitial-loaded", new JSONObject());

                                        // The callback is attached to this particular ad, so its
                                        // events refer to the ad just loaded.
                                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // Called when fullscreen content is dismissed.
                                                Log.d("ngine-admob", "The ad was dismissed.");
                                                // The game resumes only once the ad is gone.
                                                mInterstitialAd = null;

                                                // The closed event comes only from dismissal; a
                                                // failure to show pushes no event.
                                                pushEvent("admob-interstitial-closed", new JSONObject());
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                // Called when fullscreen content failed to show.
                                                Log.d("ngine-admob", "The ad failed to show.");
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                // Make sure to set your reference to null so you don't
                                                // show it a second time.
                                                mInterstitialAd = null;
                                                Log.d("TAG", "The ad was shown.");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        // Handle the error
                                        Log.i("ngine-admob", loadAdError.getMessage());
                                        // Clearing the field lets the next load message start a
                                        // fresh request.
                                        mInterstitialAd = null;

                                        pushEvent("admob-interstitial-loadfailed", new JSONObject());
                                    }
                                });
                    }
                });
            } else if (messageNameStr.equals("admob-interstitial-show")) {
                // If mute is missing, getBoolean throws JSONException, which is caught below, and
                // nothing is shown.
                final boolean mute = jsonObj.getBoolean("mute");

                runOnUiThread(new admobRunnable(this) {
                    public void Run() {
                        try {
                            // setAppMuted applies to every ad the SDK plays from then on, not just
                            // this one.
                            MobileAds.setAppMuted(mute);
                        } catch (Exception e) {
                            Log.e("ngine-admob", "AdMob setAppMuted failed: " +  e.toString());
                        }
                        // A show with no loaded ad only logs; native code gets no event in that
                        // case.
                        if (mInterstitialAd != null) {
                            Activity activityContext = (Activity) self.getContext();
                            mInterstitialAd.show(activityContext);
                        } else {
                            Log.d("ngine-admob", "The interstitial ad wasn't ready yet.");
                        }
                    }
                });
            }
        }
        catch(JSONException e1) {
            Log.e("ngine-admob", messageNameStr + " - " + jsonObj.toString() + " -- " +  e1.toString());
        }
        // The sender always receives null, because results are reported only as events.
        return null;
    }
}
