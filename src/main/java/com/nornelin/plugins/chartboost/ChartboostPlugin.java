/*
 * Connects the Chartboost ad SDK to the plugin's string-message interface. plugin_send turns
 * "chartboost-*" commands with a JSON payload into SDK show calls. The SDK reports back through
 * the nested delegate, which calls pushEvent with named events. Two fields are shared between the
 * calls and the callbacks: interstitialAttemptInProgress ties each interstitial result to a show
 * request, and shouldDisplayInterstitial is set by the script and read by the SDK. The lifecycle
 * methods pass through to the SDK, and onStart must run first so the SDK is started and the
 * delegate is registered.
 */
package com.nornelin.plugins.chartboost;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nornelin.plugins.NginePlugin;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartboostPlugin extends NginePlugin {
	/**
	 * Set by a "chartboost-show" request and cleared by the load-failure or display callback,
	 * whichever fires. Without a pending request, those callbacks only log and push no event.
	 */
	boolean interstitialAttemptInProgress=false;
	NgineChartboostDelegate delegate = new NgineChartboostDelegate();
	/**
	 * Read by the SDK and written by "chartboost-set-state", both while holding the plugin's
	 * monitor. It starts as true, so interstitials may display until a script turns them off.
	 */
	boolean shouldDisplayInterstitial = true;
	
	/**
	 * Each callback goes through the plugin back-reference. The constructor sets it, so any
	 * callback that arrived before construction finished would fail with a NullPointerException.
	 */
	class NgineChartboostDelegate extends ChartboostDelegate{
		ChartboostPlugin plugin;
		
	    @Override
	    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
	    {
        	Log.e("ngine-chartboost", "didFailToLoadInterstitial");
        	if(plugin.interstitialAttemptInProgress) plugin.pushEvent("chartboost-noad", new JSONObject());
        	else Log.e("ngine-chartboost","didFailToLoadInterstitial - no attempt in progress !");
        	// The flag is cleared in both branches, so one show request yields at most one "noad"
        	// or "complete" event.
        	plugin.interstitialAttemptInProgress=false;
	    }
	    
	    @Override
	    public void didDisplayInterstitial(String location)
	    {
        	Log.e("ngine-chartboost", "didDisplayInterstitial");
        	if(plugin.interstitialAttemptInProgress) plugin.pushEvent("chartboost-complete", new JSONObject());
        	else Log.e("ngine-chartboost","didDisplayInterstitial - no attempt in progress !");
        	plugin.interstitialAttemptInProgress=false;
	    }
	    
	    @Override
	    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
	    {
        	Log.e("ngine-chartboost", "didFailToLoadRewardedVideo");
        	// Rewarded-video callbacks check no pending flag, so every load failure is pushed.
        	plugin.pushEvent("chartboost-rewardedvideo-noad", new JSONObject());
	    }

	    @Override
	    public void didCompleteRewardedVideo(String location, int reward) {
        	Log.e("ngine-chartboost", "didCompleteRewardedVideo");
        	JSONObject jsonObj = new JSONObject();
        	try{
        		jsonObj.put("Reward",reward);
        	}catch(JSONException e){};
        	plugin.pushEvent("chartboost-rewardedvideo-complete", jsonObj);
	    }
	    
	    @Override
	    public boolean shouldDisplayInterstitial(String location) {
	    	// Uses the same monitor as the "chartboost-set-state" branch, so the SDK sees a
	    	// complete write.
	    	synchronized(plugin){
	    		return plugin.shouldDisplayInterstitial;
	    	}
	    }
	    
	}
	
	public ChartboostPlugin(Context context) {
		super(context);
		// The delegate is built by its field initializer before this body runs, so the back-link
		// can only be set here.
		delegate.plugin=this;
	}

	@Override
	public void onStart() {
		// Every SDK call casts context to Activity, so a plugin created with any other Context
		// throws ClassCastException.
		Chartboost.startWithAppId((Activity)context, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
		Chartboost.setDelegate(delegate);
		Chartboost.setAutoCacheAds(true);
    	Chartboost.setShouldRequestInterstitialsInFirstSession(false);
        // Prefetches the "Default" location, which is the location plugin_send falls back to.
        Chartboost.cacheInterstitial("Default");
        // Comes after setDelegate and the cache request, so the SDK is configured before its start
        // hook runs.
        Chartboost.onStart((Activity)context);
	}

	@Override
	public void onStop() {
		Chartboost.onStop((Activity)context);
	}

	@Override
	public void onPause() {
		Chartboost.onPause((Activity)context);
	}

	@Override
	public void onResume() {
		Chartboost.onResume((Activity)context);
	}

	@Override
	public void onDestroy() {
		Chartboost.onDestroy((Activity)context);
	}

	@Override
	public boolean onBackPressed() {
		// Passes on the SDK's answer, so the host can tell whether Chartboost consumed the back
		// press.
		return Chartboost.onBackPressed();
	}

	@Override
	public String getPluginPrefix() {
		return "chartboost";
	}

	@Override
	public String plugin_send(String message_name, JSONObject json_obj) {
		try {
			if( message_name.equals("chartboost-show") )
			{
				// Set before the show is posted, so a callback that arrives quickly still finds
				// the attempt pending.
				interstitialAttemptInProgress=true;
				final String location = json_obj.optString("location", "Default");
				runOnUiThread(new SafeRunnable()
				{
					@Override
					public void Run()
					{
						try{
							Chartboost.showInterstitial(location);
						}catch(Exception e){
							Log.e("ngine-chartboost", e.toString());
						}
					}
				});
			}
			else if( message_name.equals("chartboost-apps-show") )
			{
				final String location = json_obj.optString("location", "Default");
				runOnUiThread(new SafeRunnable()
				{
					@Override
					public void Run(){
						try{
							Chartboost.showMoreApps(location);
						}catch(Exception e){
							Log.e("ngine-chartboost", e.toString());
						}
					}
				});
			}
			else if( message_name.equals("chartboost-rewardedvideo-show") )
			{
				final String location = json_obj.optString("location", "Default");
				runOnUiThread(new SafeRunnable()
				{
					@Override
					public void Run(){
						try{
							Chartboost.showRewardedVideo(location);
						}catch(Exception e){
							Log.e("ngine-chartboost", e.toString());
						}
					}
				});
			}
			else if( message_name.equals("chartboost-set-state") )
			{
		    	// getBoolean throws JSONException when "enable" is missing or is not a boolean.
		    	// The catch below then swallows it and leaves the flag unchanged.
		    	Boolean enable = json_obj.getBoolean("enable");
		    	synchronized(this){
			    	shouldDisplayInterstitial = enable;
		    	}
		    	
			}
		} catch (JSONException e) {};

		// Always returns null; results reach the script only as pushed events.
		return null;
	}

	
}
