/*
 * Keeps the current Facebook access token in a field and reports it to the host as a
 * "facebook-session-state" event; the event's "token" key is left out when there is no session.
 * The token is seeded from the SDK in the constructor and then kept up to date by an
 * AccessTokenTracker, so login and logout reach the host through that tracker rather than through
 * the LoginManager callbacks. Host messages handle init (re-report the state), login, logout and a
 * profile request. Login, logout and profile work is posted to the UI thread, and its results
 * arrive later as events, so plugin_send returns null on every path. The login flow only finishes
 * if activity results reach onActivityResult_2, which hands them to callbackManager.
 */
package com.nornelin.plugins.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nornelin.plugins.NginePlugin;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlugin extends NginePlugin
{
	/**
	 * Receives the activity results forwarded by onActivityResult_2 and passes them on to the
	 * LoginManager callback registered in the constructor.
	 */
	CallbackManager callbackManager;

	/**
	 * Stopped in onDestroy.
	 */
	AccessTokenTracker accessTokenTracker;

	/**
	 * Null means there is no session. It is written by the constructor and by the tracker
	 * callback, and read by reportAccessTokenState.
	 */
	String accessToken=null;

	public FacebookPlugin(Context context)
	{
		super(context);

		// The cast requires that the plugin be built with an Activity as its context; any other
		// Context throws ClassCastException here.
		final Activity act = (Activity)this.context;
		FacebookSdk.sdkInitialize(act);
		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(act.getApplication());
		Log.e("ngine-FACEBOOK", "INITIALIZE");

		// Mirrors every token change into accessToken and pushes the state, so the host sees both
		// login and logout without polling.
		accessTokenTracker = new AccessTokenTracker()
		{
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
			{
				// Set the access token using
				// currentAccessToken when it's loaded or set.
				Log.e("ngine-FACEBOOK", "access token changed1: " + currentAccessToken);
				if(currentAccessToken != null)
				{
					Log.e("ngine-FACEBOOK", "access token changed2");
				}
				if(currentAccessToken != null)
				{
					accessToken = currentAccessToken.getToken();
				}
				else
				{
					accessToken=null;
				}
				reportAccessTokenState();
			}
		};
		// If the access token is available already assign it.
		if(AccessToken.getCurrentAccessToken() != null)
		{
			accessToken = AccessToken.getCurrentAccessToken().getToken();
		}
		Log.e("ngine-FACEBOOK", "Current token: " + (accessToken != null ? "present" : "none"));


		// The login callbacks below are empty because the result of a login reaches the host
		// through the token tracker instead.
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>()
				{
					@Override
					public void onSuccess(LoginResult loginResult)
					{

					}

					@Override
					public void onCancel()
					{
					}

					@Override
					public void onError(FacebookException exception)
					{
					}
				});
	}
	/**
	 * Builds the state event. With no token the payload is the empty object {}, which the host
	 * reads as logged out. If put fails, the JSONException is swallowed and no event is sent.
	 */
	void reportAccessTokenState()
	{
		try
		{
			JSONObject obj = new JSONObject();
			if(accessToken!= null)
			{
				obj.put("token",accessToken);
			}
			this.pushEvent("facebook-session-state", obj);
		}
		catch(JSONException e)
		{

		}
	}

	@Override
	public void onStart()
	{

	}

	@Override
	public void onStop()
	{

	}

	@Override
	public void onDestroy()
	{
		// Stops the tracker so that it no longer calls back into this plugin after destruction.
		accessTokenTracker.stopTracking();
	}

	@Override
	public void onPause()
	{

	}

	@Override
	public void onResume()
	{

	}

	@Override
	public void onSaveInstanceState(Bundle outstate)
	{

	}

	@Override
	public eHandleActivityResultStatus onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		// Forwards every result regardless of request code and reports E_OK in every case, not
		// only for the login request.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		return eHandleActivityResultStatus.E_OK;
	}

	private String process_encoded_string(String sc)
	{
		String final_str = new String();
		for(int c=0;c<sc.length();++c)
		{
			if(sc.charAt(c) == '\\')
			{
				char nv = (char)Integer.parseInt(sc.substring(c+1, c+6));
				final_str += nv;
				c+= 5;
			}
			else
			{
				final_str += sc.charAt(c);
			}
		}
		return final_str;
	}

	@Override
	public String plugin_send(String type, JSONObject jobj)
	{
		try
		{
			if(type.equals("facebook-init") == true  )
			{
				// Re-sends the current state so the host can pick up a token that was obtained
				// before it started listening.
				reportAccessTokenState();
				return null;
			}

			if(type.equals("facebook-login") == true  )
			{
				final Activity selfActivity = (Activity)context;
				// Only public_profile is requested. The outcome arrives later as a session-state
				// event through the tracker.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						List<String> permissionNeeds = Arrays.asList("public_profile");
						LoginManager.getInstance().logInWithReadPermissions(selfActivity, permissionNeeds);
					}
				});
				return null;
			}
			if(type.equals("facebook-logout") == true  )
			{
				// logOut runs first so the report that follows sees the cleared token. The tracker
				// may also report the same change.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						LoginManager.getInstance().logOut();
						reportAccessTokenState();
					}
				});
				return null;
			}
			if(type.equals("facebook-me") == true  )
			{
				// callId is read before posting, so a message without it throws JSONException.
				// That exception is caught below and no request is made.
				final String callId = jobj.getString("callId");
				runOnUiThread(new SafeRunnable()
				{
					@Override
					public void Run()
					{
						// Uses the SDK's current token and asks only for the fields id, name and
						// first_name. The callId is copied into the reply so the host can match it
						// to its request. When the response object is null, no event is pushed, so
						// that callId gets no reply.
						GraphRequest request = GraphRequest.newMeRequest(
								AccessToken.getCurrentAccessToken(),
								new GraphRequest.GraphJSONObjectCallback()
								{
									@Override
									public void onCompleted(JSONObject object, GraphResponse response)
									{
										if(object != null)
										{
											try
											{
												object.put("callId", callId);
												pushEvent("facebook-me", object);
											}
											catch(JSONException e)
											{
											}
										}
									}
								});
						Bundle parameters = new Bundle();
						parameters.putString("fields", "id,name,first_name");
						request.setParameters(parameters);
						request.executeAsync();
					}
				});
				return null;
			}


		}
		catch(JSONException e)
		{
		}
		return null;
	}

	@Override
	public String getPluginPrefix()
	{
		return "facebook";
	}
}
