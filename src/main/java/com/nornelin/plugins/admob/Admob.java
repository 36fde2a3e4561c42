/*
 * Gathers user consent through Google's User Messaging Platform and then initializes the Mobile
 * Ads SDK once, driven by messages from native code. A "admob-core-user-gave-gdpr-consent" message
 * sets a flag and runs RequestUMPConsent on the UI thread. That method refreshes consent info,
 * shows the consent form if one is required, and calls TryInitializeAdmob whenever canRequestAds
 * is true. TryInitializeAdmob first forwards GDPR consent to the mediation SDKs, then initializes
 * and pushes "admob-core-initialized". AtomicBoolean guards let each stage run at most once, even
 * though it can be reached from more than one callback.
 */
package com.nornelin.plugins.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nornelin.plugins.NginePlugin;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ironsource.mediationsdk.IronSource;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.unity3d.ads.metadata.MetaData;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class Admob extends NginePlugin {
    private static String TAG = "ngine-admob";
    /**
     * Each "Begun" or "Set" flag moves from false to true with compareAndSet, so only the first
     * caller runs that step.
     */
    AtomicBoolean admobInitializationBegun = new AtomicBoolean(false);
    AtomicBoolean googleUmpConsentRequestBegun = new AtomicBoolean(false);
    AtomicBoolean userGaveGDPRConsent = new AtomicBoolean(false);
    AtomicBoolean gdprConsentSetToSDKs = new AtomicBoolean(false);
    /**
     * It is written when the consent request starts and read later inside the UMP callbacks, so it
     * is volatile.
     */
    private volatile ConsentInformation consentInformation = null;

    @Override
    public String getPluginPrefix() {
        return "admob-core";
    }

    @Override
    public void onPause() {
        super.onPause();

        // IronSource needs the pause forwarded, and it takes the context cast to Activity.
        IronSource.onPause((Activity)getContext());
    }

    public void onResume() {
        super.onResume();

        IronSource.onResume((Activity)getContext());
    }

    public Admob(final Context context) {
        super(context);
    }

    @Override
    public String plugin_send(String messageName, JSONObject jsonObj) {
        if(messageName.equals("admob-core-debug")) {
            runOnUiThread(new SafeRunnable() {
                public void Run() {
                }
            });
        }

        if(messageName.equals("admob-core-user-gave-gdpr-consent")) {
            // The flag is set before the request is posted, so TryGiveGDPRConsentsBeforeInit sees
            // it when initialization later runs.
            userGaveGDPRConsent.set(true);
            runOnUiThread(new SafeRunnable() {
                public void Run() {
                    RequestUMPConsent();
                }
            });
        }

        return null;
    }

    private void RequestUMPConsent() {
        // A repeated consent message returns here, which prevents a second form or request.
        if(!googleUmpConsentRequestBegun.compareAndSet(false, true))
           return;

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();
        Activity activity = (Activity)context;
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // The success lambda runs once consent info is updated; the failure lambda only logs,
        // which leaves initialization to the immediate check below.
        consentInformation.requestConsentInfoUpdate(activity, params, () -> {
            try {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, (FormError loadAndShowError) -> {
                    if (loadAndShowError != null) {
                        // Consent gathering failed.
                        Log.w(TAG, String.format("%s: %s", loadAndShowError.getErrorCode() , loadAndShowError.getMessage()));
                    }
                    Log.w(TAG, "Consent dismissed.");
                    // For example, a user who accepts in the form makes canRequestAds true here,
                    // and initialization starts from this callback.
                    if (consentInformation.canRequestAds()) {
                        TryInitializeAdmob();
                    }
                });
            }
            catch (Exception e)
            {
                Log.e(TAG, String.format("Error: %s",e.getMessage()));
            }
        },
        (FormError requestConsentError) -> {
            // Consent gathering failed.
            Log.w(TAG, String.format("%s: %s", requestConsentError.getErrorCode() , requestConsentError.getMessage()));
        });

        // Initialize in parallel while checking for new consent information; consent obtained in
        // a previous session can already allow requesting ads.
        if (consentInformation.canRequestAds()) {
            // If this check and the form callback both see canRequestAds as true, the guard in
            // TryInitializeAdmob lets only the first one proceed.
            TryInitializeAdmob();
        }
    }

    private void TryInitializeAdmob() {
        if(!admobInitializationBegun.compareAndSet(false, true))
            return;

        // Posting to the UI thread keeps initialization there, whichever callback triggered it.
        runOnUiThread(new SafeRunnable() {
            public void Run() {
                // This runs first so the consent values are in place before initialize starts the
                // mediation adapters.
                TryGiveGDPRConsentsBeforeInit();

                MobileAds.initialize(context, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        for (String adapterClass : statusMap.keySet()) {
                            AdapterStatus status = statusMap.get(adapterClass);
                            // Logs each adapter's status and latency after initialization
                            // finishes.
                            Log.d(TAG, String.format(
                                    "Adapter name: %s, Description: %s, Latency: %d",
                                    adapterClass, status.getDescription(), status.getLatency()));
                        }

                        MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(false);

						// The renderer polls this event and passes it to native code, which
						// signals that ads can now be loaded.
						pushEvent("admob-core-initialized", new JSONObject());
                    }
                });
            }
        });
    }

    void TryGiveGDPRConsentsBeforeInit() {
        // Without the consent message nothing is forwarded, and initialization goes ahead without
        // these calls.
        if(!userGaveGDPRConsent.get())
            return; // We're not ready yet

        // A second call after the values have been set returns here.
        if(!gdprConsentSetToSDKs.compareAndSet(false, true))
            return; // already set

        final MetaData metaData = new MetaData(getContext());
        metaData.set("gdpr.consent", true);
        metaData.commit();

        AppLovinPrivacySettings.setHasUserConsent(true, getContext());

        IronSource.setConsent(true);

        PangleMediationAdapter.setGDPRConsent(1);

        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(context, 1);
    }
}
