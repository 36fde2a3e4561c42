/*
 * Answers two yes/no queries from the host, whether the device has a connection and whether that
 * connection is fast, by asking Connectivity and returning the string "YES" or "NO"; any other
 * message type returns null, which is distinct from both answers.
 */
package com.nornelin.plugins.connectionType;

import android.content.Context;

import com.nornelin.plugins.NginePlugin;

import org.json.JSONObject;

public class ConnectionTypePlugin extends NginePlugin
{
	public ConnectionTypePlugin(Context context)
	{
		super(context);
		Connectivity.getNetworkInfo(context);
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
	public String getPluginPrefix()
	{
		return "connectionType";
	}

	@Override
	public String plugin_send(String type, JSONObject jobj)
	{

		if(type.equals("connectionType-isConnected") == true)
		{
			if(Connectivity.isConnected(context) == false)
			{
				return "NO";
			}
			return "YES";
		}
		if(type.equals("connectionType-isFast") == true)
		{
			if(Connectivity.isConnectedFast(context) == false)
			{
				return "NO";
			}
			return "YES";
		}

		return null;
	}


}
