/*
 * Connects the Vungle video-ad SDK to the plugin's message interface. The constructor initializes
 * the SDK only on API 21 or newer and only when the SDK classes load. It records success in
 * vungleInitialized, which the pause, resume and send paths check. plugin_send turns play and
 * availability requests into SDK calls posted through runOnUiThread. The nested listener turns SDK
 * callbacks into pushed "vungle-*" events. When the SDK is not initialized, a play request still
 * yields "vungle-noad" and an availability query yields false, so the script gets an answer either
 * way.
 */
package com.nornelin.plugins.vungle;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.nornelin.plugins.NginePlugin;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

import org.json.JSONException;
import org.json.JSONObject;

public class VunglePlugin extends NginePlugin {
	
	private VungleListener vungleListener = new VungleListener();
    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Stays false below API 21 or when the SDK classes cannot be loaded.
     */
    boolean vungleInitialized = false;
	
	public VunglePlugin(Context context) {
		super(context);
		if( Build.VERSION.SDK_INT >= 21 ){
			try{
			    vunglePub.init(context, "YOUR_VUNGLE_APP_ID");
			    // The back-link is set before the listener is registered, so every callback can
			    // push events.
			    vungleListener.plugin=this;
			    vunglePub.setEventListeners(vungleListener);

			    // get the global configuration for this app and set some configuration values
			    final AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
			    globalAdConfig.setSoundEnabled(true);
			    // These global settings are the defaults; the per-play config in plugin_send
			    // overrides sound.
			    globalAdConfig.setOrientation(Orientation.matchVideo);
			    // Set last, so a NoClassDefFoundError from any earlier step leaves it false.
			    vungleInitialized = true;
			}catch(NoClassDefFoundError e){
				Log.e("ngine","Vungle error: " + e.toString());
			}
		}

	}

	@Override
	public void onPause() {
		if (vungleInitialized){
			vunglePub.onPause();
		}
	}

	@Override
	public void onResume() {
		if (vungleInitialized){
			vunglePub.onResume();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Never consumes the back press.
		return false;
	}

	/**
	 * Each callback packs its arguments into a JSON object and pushes one event. A JSON failure is
	 * rethrown unchecked instead of being swallowed.
	 */
	class VungleListener implements EventListener {

		public VunglePlugin plugin;
		
	    @Override
	    public void onAdEnd(final boolean wasCallToActionClicked) {
	    	JSONObject obj = new JSONObject();
	    	try {
				obj.put("wasCallToActionClicked", wasCallToActionClicked);
			} catch (JSONException exc) {
				throw new RuntimeException(exc);
			}
	    	plugin.pushEvent("vungle-adEnd",obj);
	    }

	    @Override
	    public void onAdStart() {
	    	plugin.pushEvent("vungle-adStart",new JSONObject());
	    }

	    @Override
	    public void onVideoView(final boolean isCompletedView,final int watchedMillis, final int videoDurationMillis) {
	    	JSONObject obj = new JSONObject();
	    	try {
				obj.put( "isCompletedView",isCompletedView);
				obj.put( "watchedMillis",watchedMillis);
				obj.put( "videoDurationMillis",videoDurationMillis);
	    	} catch (JSONException exc) {
				throw new RuntimeException(exc);
			}
	    	plugin.pushEvent("vungle-videoView",obj);
	    }

		@Override
		public void onAdPlayableChanged(boolean isAdPlayable) {
			// Only the change to playable is reported; an ad becoming unplayable pushes nothing.
			if(isAdPlayable) plugin.pushEvent("vungle-ready",new JSONObject());
		}

		@Override
		public void onAdUnavailable(String reason) {
			JSONObject obj = new JSONObject();
			try{
				obj.put("reason", reason);
			}catch (JSONException exc) {
				throw new RuntimeException(exc);
			}
			plugin.pushEvent("vungle-noad", obj);
		}

	}
	
	@Override
	public String getPluginPrefix() {
		return "vungle";
	}

	@Override
	public String plugin_send(String message_name, JSONObject json_obj) {
		
		// Copied into a final local so the anonymous runnables can read it. They see the value
		// from send time.
		final boolean vungleInitializedF = vungleInitialized;
		try{
			if( message_name.equals("vungle-playAd") )
			{
				final boolean incentivized = json_obj.getBoolean("incentivized");
				final String placement = json_obj.getString("placement");
				final boolean sounds = json_obj.getBoolean("sounds");
				runOnUiThread(new SafeRunnable(){
					@Override
					public void Run() {
				        if ( vungleInitializedF ){
					        // A fresh config per play sets placement, incentive and sound for this
					        // ad only.
					        final AdConfig overrideConfig = new AdConfig();
					        overrideConfig.setPlacement(placement);
					        overrideConfig.setIncentivized(incentivized);
					        overrideConfig.setSoundEnabled(sounds);
					        vunglePub.playAd(overrideConfig);

					    } else {
					    	// Reports "noad" so a caller waiting for an ad still gets a reply.
					    	pushEvent("vungle-noad",new JSONObject());
					    }
					}
				});
			}else if( message_name.equals("vungle-isAvaliable") )
			{
				runOnUiThread(new SafeRunnable()
				{
					@Override
					public void Run(){

						JSONObject obj = new JSONObject();
				        try {
				        	// isAdPlayable is queried only after a successful init; otherwise the
				        	// answer is false.
				        	if (vungleInitializedF) obj.put("isCachedAdAvailable",vunglePub.isAdPlayable());
				        	else obj.put("isCachedAdAvailable",false);
						} catch (JSONException exc) {
							throw new RuntimeException(exc);
						}
				        VunglePlugin.this.pushEvent("vungle-isAvaliable-result",obj);
					}
				} );
			}
		}
		catch (JSONException exc) {
			throw new RuntimeException(exc);
		}
		// Always returns null; every outcome is delivered as a pushed event.
		return null;
	}

	class selfRunnable implements Runnable {
		VunglePlugin plugin;

		selfRunnable(VunglePlugin plugin) {
			this.plugin = plugin;
		}

		@Override
		public void run() {
		}
	}
	
}
