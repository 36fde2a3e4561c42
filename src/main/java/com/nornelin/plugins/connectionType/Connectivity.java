/*
 * Answers network questions from the active network the platform's connectivity service reports:
 * whether one exists and is connected, and whether it counts as fast.
 */
package com.nornelin.plugins.connectionType;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Reads the device's active network for ConnectionTypePlugin.
 */
public class Connectivity
{
	public static NetworkInfo getNetworkInfo(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which both checks below treat as not connected.
		return cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context)
	{
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * Connected on Wi-Fi, or on a mobile network of 3G or better.
	 */
	public static boolean isConnectedFast(Context context)
	{
		NetworkInfo info = getNetworkInfo(context);
		if (info == null || !info.isConnected())
			return false;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return true;
		// Any type other than Wi-Fi or mobile is reported as not fast.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE)
			return false;
		switch (info.getSubtype())
		{
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_NR:
				return true;
			default:
				// Mobile subtypes not listed land here; for example, a connected EDGE network is
				// connected but not fast.
				return false;
		}
	}
}
