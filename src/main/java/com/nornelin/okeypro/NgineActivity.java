/*
 * Hosts the game on Android. onCreate builds a GL view and a fixed, ordered list of plugins,
 * stacks the view and any plugin views in one frame, and then forwards each lifecycle callback to
 * every plugin. The engine reaches Java through pluginSend, which routes a message by its name's
 * prefix, while the native methods carry surface changes, frames, touches and sensor readings the
 * other way. Plugin order decides which plugin wins a message, the back press and an activity
 * result, so registration order is part of the behaviour.
 */
package com.nornelin.okeypro;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.nornelin.plugins.NginePlugin;
import com.nornelin.plugins.admob.Admob;
import com.nornelin.plugins.admob.AdmobInterstitials;
import com.nornelin.plugins.admob.AdmobRewardedAds;
import com.nornelin.plugins.chartboost.ChartboostPlugin;
import com.nornelin.plugins.connectionType.ConnectionTypePlugin;
import com.nornelin.plugins.facebook.FacebookPlugin;
import com.nornelin.plugins.firebase.FirebasePlugin;
import com.nornelin.plugins.flurry.FlurryPlugin;
import com.nornelin.plugins.iap.IapPlugin;
import com.nornelin.plugins.keyboard.KeyboardPlugin;
import com.nornelin.plugins.vungle.VunglePlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity. It hosts the GL view that drives the native engine and the plugins that
 * the engine talks to through pluginSend.
 */
public class NgineActivity extends Activity
{
	/**
	 * Runs once when the class is first loaded, so the library is bound before any native method
	 * below can be called.
	 */
	static
	{
		System.loadLibrary("ngine");
	}

	public native void nativeInit(String model, String language);
	public native void nativeSurfaceCreate();
	public native void nativeSurfaceContextDestroyed();
	public native void nativeSurfaceChanged(int width, int height);
	public native void nativeRender();
	public native void nativePluginHandleThreadSafe(String name, String json);
	public native void nativeTouch(int code, int touchIndex, int[] ids, float[] xs, float[] ys, float[] pressures);
	public native void nativeAccelerometer(float x, float y, float z);
	public native void nativeGyroscope(float x, float y, float z);

	/**
	 * Filled only in onCreate, in registration order; the tests read index 8 as the IapPlugin.
	 */
	public final List<NginePlugin> plugins = new ArrayList<NginePlugin>();
	/**
	 * Package-private; the tests read it and its renderer directly.
	 */
	NgineGLSurfaceView mGLView;
	private SensorManager mSensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mGLView = new NgineGLSurfaceView(this);

		// Earlier plugins are asked first in pluginSend, onBackPressed and onActivityResult, so
		// the order of these adds sets precedence.
		plugins.add(new Admob(this));
		plugins.add(new AdmobInterstitials(this));
		plugins.add(new AdmobRewardedAds(this));
		plugins.add(new ChartboostPlugin(this));
		plugins.add(new ConnectionTypePlugin(this));
		plugins.add(new FacebookPlugin(this));
		plugins.add(new FirebasePlugin(this));
		plugins.add(new FlurryPlugin(this));
		plugins.add(new IapPlugin(this));
		plugins.add(new KeyboardPlugin(this));
		plugins.add(new VunglePlugin(this));

		FrameLayout layout = new FrameLayout(this);
		// Added first, so it sits at the bottom of the frame and any plugin view added later
		// covers it.
		layout.addView(mGLView);
		for (NginePlugin plugin : plugins)
		{
			// Only plugins that ask for it join the layout; under the tests these are the
			// rewarded-ads and keyboard plugins, three children in all.
			if (plugin.shouldAddToView())
				layout.addView(plugin);
		}
		setContentView(layout);
	}

	/**
	 * Called by the engine through JNI. The first plugin whose prefix starts the name answers.
	 */
	public String pluginSend(String name, String json)
	{
		for (NginePlugin plugin : plugins)
		{
			if (name.startsWith(plugin.getPluginPrefix()))
			{
				try
				{
					// Returns the plugin's answer, which may be null; later plugins whose prefix
					// also matches are never asked.
					return plugin.plugin_send(name, new JSONObject(json));
				}
				catch (JSONException e)
				{
					// Malformed JSON ends the call with null instead of trying another plugin.
					Log.e("ngine", "pluginSend " + name + " bad json: " + e);
					return null;
				}
			}
		}
		Log.e("ngine", "pluginSend: no plugin for " + name);
		return null;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		for (NginePlugin plugin : plugins)
			plugin.onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		for (NginePlugin plugin : plugins)
			plugin.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The view resumes before its sensor listeners are registered; both readings arrive at the
		// game rate.
		mGLView.onResume();
		mSensorManager.registerListener(mGLView, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(mGLView, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
		for (NginePlugin plugin : plugins)
			plugin.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Removes the view from every sensor, so no readings arrive while paused until onResume
		// registers it again.
		mSensorManager.unregisterListener(mGLView);
		mGLView.onPause();
		for (NginePlugin plugin : plugins)
			plugin.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		for (NginePlugin plugin : plugins)
			plugin.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Plugins shut down before the activity's own teardown, the reverse of the other
		// callbacks, which call super first.
		for (NginePlugin plugin : plugins)
			plugin.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Plugins write into the same bundle after the activity has saved its own state.
		super.onSaveInstanceState(outState);
		for (NginePlugin plugin : plugins)
			plugin.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed()
	{
		// The first plugin returning true consumes the press, and the default handling, which
		// finishes the activity, is skipped.
		for (NginePlugin plugin : plugins)
		{
			if (plugin.onBackPressed())
				return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		for (NginePlugin plugin : plugins)
		{
			// Each plugin sees the result in turn until one returns E_ABORT; plugins after it are
			// not called.
			if (plugin.onActivityResult_2(requestCode, resultCode, data) == NginePlugin.eHandleActivityResultStatus.E_ABORT)
				break;
		}
	}
}
