/*
 * Forwards analytics and remote-config messages from the host to Firebase. Analytics messages
 * (events, event maps, user properties, user id, current screen) are posted to the UI thread, each
 * catches and logs its own exceptions, and each returns null at once. "firebase-remote-get-value"
 * returns a JSON string synchronously. "firebase-remote-fetch" reports its outcome later as a
 * "firebase-remote-fetched" event with success "1" or "0". Fetched values only take effect once
 * "firebase-remote-activateFetched" calls activate. A message missing a required key makes
 * JSONException, which is rethrown unchecked to the caller.
 */
package com.nornelin.plugins.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.nornelin.plugins.NginePlugin;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebasePlugin extends NginePlugin
{
	private FirebaseAnalytics mAnalytics;
	private FirebaseRemoteConfig mRemoteConfig;
	private boolean resolveConflicts = false;
	static int activityCode= 1236969;
	/**
	 * Returns true for anything Double.parseDouble accepts, e.g. "42", "-2.5", "1e3", and also
	 * "NaN" or "Infinity"; "abc" returns false.
	 */
	public static boolean isNumeric(String str)
	{
		try
		{
			Double.parseDouble(str);
		}
		catch(NumberFormatException nfe)
		{
			return false;
		}
		return true;
	}
	/**
	 * If getInstance throws, the error is only logged and both fields stay null. Analytics calls
	 * then fail inside their own catch blocks and are only logged.
	 */
	public FirebasePlugin(Context ctx)
	{
		super(ctx);
		try
		{
			mAnalytics = FirebaseAnalytics.getInstance(context);
			mRemoteConfig = FirebaseRemoteConfig.getInstance();
		}
		catch(Exception e)
		{
			Log.e("ngine-firebase", e.toString());
		}
	}

	/**
	 * Returns s unchanged when it is null or no longer than l; e.g.
	 * truncate("level_complete_bonus_round", 10) gives "level_comp".
	 */
	public static String truncate(String s, int l)
	{
		return s!= null && s.length() > l ? s.substring(0, l) : s ;
	}
	@Override
	public String plugin_send(String type, JSONObject jobj)
	{
		try
		{
			if(type.equals("firebase-event") == true)
			{
				final String name = jobj.getString("name");
				runOnUiThread(new SafeRunnable()
				{
					@Override
					public void Run()
					{
						try
						{
							// The name is cut to 40 characters, Firebase's event-name limit, and
							// then '-' becomes '_'; e.g. "level-up" is logged as "level_up".
							// Truncating first is fine because the replace keeps the length.
							mAnalytics.logEvent(truncate(name, 40).replace('-', '_'), new Bundle());
						}
						catch(Exception e)
						{
							Log.e("ngine-firebase", e.toString());
						}
					}
				});

			}
			else if(type.equals("firebase-event-map") == true)
			{
				// The parameters are copied out of the JSON on the calling thread, so any
				// JSONException is raised here instead of inside the posted task. For an empty
				// object, names() can return null, but the loop runs zero times and never reads
				// it.
				final HashMap<String, String>  parametersFinal = new HashMap<String,String>();
				JSONObject parameters = jobj.getJSONObject("parameters");
				JSONArray array = parameters.names();

				for(int c=0;c<parameters.length();++c)
				{
					// getString turns numbers into text, so {"score":12} is stored as "12" and
					// becomes the double 12.0 below, while {"mode":"hard"} stays a string.
					parametersFinal.put(array.getString(c), parameters.getString(array.getString(c)));
				}
				final String name = jobj.getString("name");
				runOnUiThread(new SafeRunnable()
				{
					@Override
					public void Run()
					{
						try
						{
							Bundle final_parameters = new Bundle();
							for (Map.Entry<String,String> entry : parametersFinal.entrySet())
							{
								String key=entry.getKey();
								String value=entry.getValue();
								if(isNumeric(value)==true)
								{
									final_parameters.putDouble(key, Double.parseDouble(value));
								}
								else
								{
									final_parameters.putString(key, value);
								}
							}
							mAnalytics.logEvent(truncate(name, 40).replace('-', '_'), final_parameters);
						}
						catch(Exception e)
						{
							Log.e("ngine-firebase", e.toString());
						}
					}
				});
			}
			else if(type.equals("firebase-set-user-property") == true)
			{
				final String name = jobj.getString("name");
				final String value = jobj.getString("value");
				runOnUiThread(new SafeRunnable()
				{
					@Override
					public void Run()
					{
						try
						{
							mAnalytics.setUserProperty(name, value);
						}
						catch(Exception e)
						{
							Log.e("ngine-firebase", e.toString());
						}
					}
				});
			}
			else if(type.equals("firebase-set-user-id") == true)
			{
				final String userid = jobj.getString("userid");
				runOnUiThread(new SafeRunnable()
				{
					@Override
					public void Run()
					{
						try
						{
							mAnalytics.setUserId(userid);
						}
						catch(Exception e)
						{
							Log.e("ngine-firebase", e.toString());
						}
					}
				});
			}
			else if(type.equals("firebase-set-current-screen") == true)
			{
				final String name = jobj.getString("name");
				runOnUiThread(new SafeRunnable()
				{
					@Override
					public void Run()
					{
						try
						{
							// Casts the context to Activity. Passing null keeps the SDK's default
							// screen class.
							mAnalytics.setCurrentScreen((Activity)context, name,  null);
						}
						catch(Exception e)
						{
							Log.e("ngine-firebase", e.toString());
						}
					}
				});
			}
			else if(type.equals("firebase-request-token") == true)
			{
				runOnUiThread(new SafeRunnable()
				{
					@Override
					public void Run()
					{
						// Only logs; no token is requested and no event is sent.
						Log.e("ngine-firebase","NOT SUPPORTING firebase-request-token");
					}
				});
			}

			//////////////////////////////////// REMOTE
			else if(type.equals("firebase-remote-get-value") == true)
			{
				String key = jobj.getString("key");
				// The reply has the shape {"source":...}. Only a remote value also carries
				// "value", e.g. {"source":"remote","value":"5"}. Static and default sources
				// include no value, and any other source code gives "{}".
				FirebaseRemoteConfigValue val = mRemoteConfig.getValue(key);

				JSONObject obj = new JSONObject();
				if(val != null)
				{
					int s = val.getSource();

					if(s == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE)
					{
						obj.put("source", "remote");
						obj.put("value", val.asString());
					}
					else if(s == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
					{
						obj.put("source", "static");
					}
					else if(s == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT)
					{
						obj.put("source", "default");
					}
				}
				else
				{
					obj.put("source","null");
				}
				return obj.toString();
			}
			else if(type.equals("firebase-remote-activateFetched") == true)
			{
				// Returns without waiting for activation to finish, and reports nothing to the
				// host.
				mRemoteConfig.activate();
			}
			else if(type.equals("firebase-remote-fetch") == true)
			{
				{
					final int cacheExpiration = jobj.optInt("cacheExpirationSeconds", 43200); // Default to 12 hours

					// A failed fetch reaches both the failure listener and the complete listener;
					// only the failure listener reports it.
					Task<Void> fetchTask = mRemoteConfig.fetch(cacheExpiration)
							.addOnFailureListener(new OnFailureListener()
							{

								@Override
								public void onFailure(Exception e)
								{
									Log.e("ngine-firebase",e.toString());

									try
									{
										JSONObject obj = new JSONObject();
										obj.put("success", "0");
										pushEvent("firebase-remote-fetched", obj);
									}
									catch(JSONException e2)
									{
										Log.e("ngine-firebase",e2.toString());

									}
								}
							})
							.addOnCompleteListener(new OnCompleteListener<Void>()
							{
								@Override
								public void onComplete(Task<Void> task)
								{
									if (task.getException() != null) return;
									try
									{
										JSONObject obj = new JSONObject();
										// Reached only when there is no exception. A cancelled
										// task has no exception but isSuccessful is false, so it
										// reports "0".
										obj.put("success", task.isSuccessful() ? "1" : "0");
										pushEvent("firebase-remote-fetched", obj);
									}
									catch(JSONException e)
									{
										Log.e("ngine-firebase",e.toString());
									}
								}
							});
				}
			}
		}
		catch(JSONException e)
		{
			// Wraps the error so that a missing key, such as "name" or "key", propagates to the
			// caller instead of being ignored.
			throw new RuntimeException(e);
		}

		// Every branch except remote-get-value ends here with null.
		return null;
	}

	@Override
	public String getPluginPrefix()
	{
		return "firebase";
	}

}
