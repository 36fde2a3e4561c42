/*
 * Base class for plugins that sit in the activity as layouts and exchange named messages with
 * native code. Incoming messages arrive through plugin_send. Outgoing events are queued with
 * pushEvent, and the renderer's draw loop drains them by calling plugin_handle on the GL thread,
 * taking at most one per plugin per frame. The queue has its own lock because the subclasses push
 * from UI-thread runnables and SDK callbacks while the GL thread polls it. The lifecycle hooks do
 * nothing by default, so a subclass overrides only the ones it needs.
 */
package com.nornelin.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.AbsoluteLayout;

import java.util.LinkedList;

import org.json.JSONObject;

public abstract class NginePlugin extends AbsoluteLayout
{
    protected Context context;

	/**
	 * The stored context is cast to Activity, so a plugin built with any other kind of context
	 * throws ClassCastException here.
	 */
	protected void runOnUiThread(Runnable r)
	{
        ((Activity) context).runOnUiThread(r);
	}

	public NginePlugin(Context activityContext)
	{
		// Attributes are null because the plugin is built in code rather than inflated from XML.
		super(activityContext, null);
        this.context = activityContext;
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

    public void onRestart()
    {
    }

    public void onStart()
    {
    }

    public void onStop()
    {
    }

    public void onDestroy()
    {
    }

    public void onSaveInstanceState(Bundle bundle) {

    }

    /**
     * By default the plugin reports that it did not handle the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    public enum eHandleActivityResultStatus {
	    E_OK,
		E_ABORT
    }

	public eHandleActivityResultStatus onActivityResult_2(int requestCode, int resultCode, Intent data)
    {
        return eHandleActivityResultStatus.E_OK;
    }
	
    // returns the prefix for messages sent to the plugin
    public abstract String getPluginPrefix();

	/**
	 * The default is false; AdmobRewardedAds overrides it to return true.
	 */
	public boolean shouldAddToView()
	{
		return false;
	}

    // plugin_send delivers a message to the plugin; the returned string goes back to the sender
    public String plugin_send(String message_name, JSONObject data)
    {
        Log.e("ngine", "unhandled plugin message: " + message_name);
        // Unknown messages are logged and get a null reply.
        return null;
    }

    public class HandleMessage
    {
        public String Name;
        public JSONObject Message;
    }

	// events queued by the plugin, polled through plugin_handle
    private final LinkedList<HandleMessage> event_queue = new LinkedList<HandleMessage>();

    protected void pushEvent(String event_name, JSONObject data) {
		Log.d("ngine-plugin", String.format("pushEvent - event name: %s", event_name));
	    synchronized (event_queue) {
            HandleMessage handleMessage = new HandleMessage();
            handleMessage.Name = event_name;
            // The JSONObject is stored as given, not copied.
            handleMessage.Message = data;
            event_queue.offer(handleMessage);
	    }
    }

    public HandleMessage plugin_handle()
	{
        synchronized (event_queue) {
            // poll returns null on an empty queue, which the renderer skips as "no message this
            // frame".
            return event_queue.poll();
		}
	}

    // Runnable that logs exceptions instead of letting them propagate
	public abstract class SafeRunnable implements Runnable
	{
		public abstract void Run();
		public void run()
		{
			try
			{
				Run();
			}
			catch(Exception e)
			{
				// Only Exception is caught; an Error still propagates out of run.
				Log.e("ngine-" + getPluginPrefix(), "SafeRunnable EXCEPTION: " + e.toString());
			}
		}
	}
}
