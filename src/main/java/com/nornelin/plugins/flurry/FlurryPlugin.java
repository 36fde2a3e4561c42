/*
 * Forwards analytics commands to the Flurry agent. The constructor turns off agent logging and
 * initializes the agent. onStart opens a session and sets initialized, and onStop clears it, so
 * plugin_send ignores every message outside a session. "flurry-set" stores a tracking code. The
 * page-view and event commands take a snapshot of that code and call Flurry only when it is
 * non-empty, so the code must be set first. Those calls are posted through runOnUiThread.
 */
package com.nornelin.plugins.flurry;

import android.content.Context;
import android.util.Log;

import com.nornelin.plugins.NginePlugin;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlurryPlugin extends NginePlugin {
	private String flurry_tracking_code = "";
	/**
	 * True only between onStart and the next onStop.
	 */
	private boolean initialized = false;
	
	public FlurryPlugin(Context context) {
		super(context);
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStart() {
		FlurryAgent.onStartSession(context);
		initialized = true;
	}

	@Override
	public void onStop() {
		// Cleared before the session ends, so messages stop being handled even if onEndSession
		// throws.
		initialized = false;
		try {
			FlurryAgent.onEndSession(context);
		}catch(IllegalStateException e){
			Log.e("ngine", e.toString());
		}
		catch(Exception e){}
	}

	@Override
	public String getPluginPrefix() {
		return "flurry";
	}

	@Override
	public String plugin_send(String message_name, JSONObject json_obj) {
		// Messages sent before onStart or after onStop are dropped, "flurry-set" included.
		if( !initialized ) return null;
		try {
			// "flurry-set" stores the tracking code that the other commands need
			if( message_name.equals("flurry-set") )
			{
				flurry_tracking_code = json_obj.getString("code");
			}
			else if( message_name.equals("flurry-page-view") )
			{
				// Captured at send time, so a later "flurry-set" does not affect a call already
				// queued.
				final String code = flurry_tracking_code;
				runOnUiThread(new SafeRunnable()
				{
					@Override
					public void Run(){
						// While the code is still the initial empty string, the page view is
						// skipped without notice.
						if( code.length() > 0 )
							FlurryAgent.onPageView();
					}
				});
			}
			else if( message_name.equals("flurry-event") )
			{
				final String code = flurry_tracking_code;
				final String name = json_obj.getString("name");
				runOnUiThread(new SafeRunnable()
				{
					@Override
					public void Run(){
						if( code.length() > 0 )
						{
							FlurryAgent.logEvent(name, null);
						}
					}
				});
			}
			else if( message_name.equals("flurry-event-map") )
			{
				final String code = flurry_tracking_code;
				final HashMap<String,String> parameters = new HashMap<String,String>();
				
				JSONObject parameters_obj = json_obj.getJSONObject("parameters");
				JSONArray arr = parameters_obj.names();

				// For an empty parameters object, names() gives null, but the loop runs zero times
				// so arr is never read. The map is filled before posting, so a malformed entry
				// aborts before anything is queued.
				for( int i = 0; i < parameters_obj.length(); ++i )
				{
					parameters.put(arr.getString(i), parameters_obj.getString(arr.getString(i)));
				}
				final String  name = json_obj.getString("name");
				runOnUiThread(new SafeRunnable()
				{
					@Override
					public void Run(){
						if( code.length() > 0 )
							FlurryAgent.logEvent(name, parameters);
					}
				});
			} 
		} catch (JSONException e) {};
		
		return null;
	}
	
}
