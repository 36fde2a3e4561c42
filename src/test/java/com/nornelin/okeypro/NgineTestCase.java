package com.nornelin.okeypro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.nornelin.plugins.NginePlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the game as the device does (create, start, resume) with the engine's side recorded,
 * and plays the display's part on the GL thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NgineTestCase
{
	protected ActivityController<? extends NgineActivity> controller;
	protected NgineActivity activity;
	protected SensorManager sensors;

	@Before
	public void startGame()
	{
		start(RecordingActivity.class);
	}

	/** The device has an accelerometer and a gyroscope; the activity is created, started and resumed. */
	protected void start(Class<? extends NgineActivity> activityClass)
	{
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		controller = Robolectric.buildActivity(activityClass).setup();
		activity = controller.get();
	}

	/** The native calls the engine received. */
	protected List<String> calls()
	{
		return ((RecordingActivity) activity).calls;
	}

	/** Runs the task on the GL thread and waits for it. */
	protected void onGlThread(final Runnable task) throws InterruptedException
	{
		final CountDownLatch done = new CountDownLatch(1);
		activity.mGLView.queueEvent(new Runnable() {
			public void run() { try { task.run(); } finally { done.countDown(); } }
		});
		if (!done.await(10, TimeUnit.SECONDS))
			throw new AssertionError("GL thread did not run the task");
	}

	/** Lets the GL thread, the main looper and the plugins' own loopers finish their work. */
	protected void settle() throws InterruptedException
	{
		for (int round = 0; round < 3; round++)
		{
			if (!activity.isDestroyed())
				onGlThread(new Runnable() { public void run() { } });
			for (Looper looper : ShadowLooper.getAllLoopers())
				shadowOf(looper).idle();
		}
	}

	/** The engine sends a message; the answer comes back once the work it started is done. */
	protected String send(String name, String json) throws InterruptedException
	{
		String answer = activity.pluginSend(name, json);
		settle();
		return answer;
	}

	/** Drains the events queued by the plugin with this prefix, as "name json". */
	protected List<String> events(String prefix)
	{
		List<String> out = new ArrayList<String>();
		for (NginePlugin plugin : activity.plugins)
		{
			if (!plugin.getPluginPrefix().equals(prefix))
				continue;
			for (NginePlugin.HandleMessage m = plugin.plugin_handle(); m != null; m = plugin.plugin_handle())
				out.add(m.Name + " " + m.Message);
		}
		return out;
	}

	/** What the stand-in logged under this tag. */
	protected static List<String> logged(String tag)
	{
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			out.add(item.msg);
		return out;
	}
}
