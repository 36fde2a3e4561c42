/*
 * Checks the activity end to end under Robolectric with the recording subclass. It covers the view
 * stack and plugin count, how renderer callbacks become native calls, touch and sensor delivery,
 * routing by prefix, and the fan-out of lifecycle calls to plugins. Results are read back through
 * the recorded calls and the log tags each plugin library writes under.
 */
package com.nornelin.okeypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.nornelin.plugins.admob.AdmobRewardedAds;
import com.nornelin.plugins.keyboard.KeyboardPlugin;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;

public class NgineActivityTest extends NgineTestCase
{
	@Test
	public void startsWithElevenPluginsAndTheOverlaysOverTheGlView()
	{
		// Builds the plain activity rather than the recording one; only its layout and plugin list
		// are inspected.
		NgineActivity game = Robolectric.buildActivity(NgineActivity.class).setup().get();

		assertEquals(11, game.plugins.size());
		// The content view's only child is the frame built in onCreate.
		ViewGroup frame = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// The GL view plus the two plugins that add themselves to the view, in registration order.
		assertEquals(3, frame.getChildCount());
		assertTrue(frame.getChildAt(0) == game.mGLView);
		assertTrue(frame.getChildAt(1) instanceof AdmobRewardedAds);
		assertTrue(frame.getChildAt(2) instanceof KeyboardPlugin);
		assertEquals(View.GONE, game.findViewById(R.id.keyboard_container).getVisibility());
	}

	@Test
	public void surfaceStartsTheEngineAndEachFrameDrainsOneEventPerPlugin() throws Exception
	{
		final NgineRenderer renderer = activity.mGLView.mRenderer;
		// Both messages are sent before any surface exists, and their events show up only once
		// frames are drawn.
		send("admob-rewarded-load", "{\"unit_id\":\"rewarded\"}");
		send("admob-rewarded-show", "{}");
		final long[] took = new long[1];
		onGlThread(new Runnable() { public void run() {
			// A frame drawn before the surface is created records nothing, so the expected list
			// starts with init.
			renderer.onDrawFrame(null);
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, 800, 600);
			long start = System.nanoTime();
			for (int i = 0; i < 3; i++)
				renderer.onDrawFrame(null);
			took[0] = (System.nanoTime() - start) / 1000000;
		}});

		// The first frame passes one event from each of two plugins before rendering, and the
		// second rewarded event waits for the next frame, so each frame passes at most one event
		// per plugin.
		assertEquals(Arrays.asList("init " + Build.MODEL + " en", "surfaceCreate", "surfaceChanged 800 600",
				"event admob-rewarded-loaded {}", "event vungle-ready {}", "render",
				"event admob-rewarded-completed {}", "render", "render"), calls());
		// Three capped frames span at least two frame intervals; 3 ms below that is the slack
		// allowed.
		assertTrue("frames are capped at msPerFrame, took " + took[0] + " ms", took[0] >= 2 * renderer.msPerFrame - 3);
	}

	@Test
	public void aLostContextIsRebuiltWithoutASecondInit() throws Exception
	{
		final NgineRenderer renderer = activity.mGLView.mRenderer;
		onGlThread(new Runnable() { public void run() {
			renderer.onSurfaceCreated(null, null);
			// The second create plays a lost GL context: the engine hears contextDestroyed and a
			// fresh surfaceCreate, but init only once.
			renderer.onSurfaceCreated(null, null);
		}});

		assertEquals(Arrays.asList("init " + Build.MODEL + " en", "surfaceCreate", "contextDestroyed", "surfaceCreate"), calls());
	}

	@Test
	public void touchesReachTheEngineWithTheirCodeAndTheSecondFingersIndex() throws Exception
	{
		for (String touch : new String[] { "down 10 20", "down 10 20 30 40", "move 11 21 31 41", "up 11 21 31 41", "up 11 21", "cancel 5 6" })
			activity.mGLView.dispatchTouchEvent(NgineLauncher.touch(("touch " + touch).split(" ")));
		settle();

		// Codes are 0 down, 1 up, 2 move and 3 cancel; the second number is the index of the
		// finger that changed, 1 for the second finger's down and up. Pressures are not recorded.
		assertEquals(Arrays.asList(
				"touch 0 0 [0] [10.0] [20.0]",
				"touch 0 1 [0, 1] [10.0, 30.0] [20.0, 40.0]",
				"touch 2 0 [0, 1] [11.0, 31.0] [21.0, 41.0]",
				"touch 1 1 [0, 1] [11.0, 31.0] [21.0, 41.0]",
				"touch 1 0 [0] [11.0] [21.0]",
				"touch 3 0 [0] [5.0] [6.0]"), calls());
	}

	@Test
	public void sensorsReachTheEngineWhileResumed() throws Exception
	{
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 1, 2, 3 }).setTimestamp(1).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE)).setValues(new float[] { 4, 5, 6 }).setTimestamp(2).build());
		settle();
		assertEquals(Arrays.asList("accelerometer 1.0 2.0 3.0", "gyroscope 4.0 5.0 6.0"), calls());

		// Pausing removes the view as a listener, and resuming registers it again, checked here
		// for the gyroscope.
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(activity.mGLView));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(activity.mGLView, sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE)));
	}

	@Test
	public void theEnginesMessageReachesThePluginItsNameStartsWith()
	{
		assertEquals("NO", activity.pluginSend("keyboard-is-visible", "{}"));
		assertEquals("YES", activity.pluginSend("connectionType-isConnected", "{}"));
		// No prefix matches, so pluginSend logs and returns null.
		assertNull(activity.pluginSend("nobody-listens", "{}"));
	}

	@Test
	public void theLifecycleReachesEveryPlugin()
	{
		controller.pause();
		// The render mode follows the lifecycle: on demand while paused, continuous once resumed.
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, activity.mGLView.getRenderMode());
		controller.resume();
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, activity.mGLView.getRenderMode());
		assertEquals(Arrays.asList("onResume", "onPause", "onResume"), logged("IronSource"));
		assertEquals(Arrays.asList("init YOUR_VUNGLE_APP_ID", "onResume", "onPause", "onResume"), logged("Vungle"));

		activity.onActivityResult(7, Activity.RESULT_OK, null);
		// RESULT_OK is -1, which is why the logged line ends in -1.
		assertTrue(logged("Facebook").contains("CallbackManager.onActivityResult 7 -1"));

		activity.onBackPressed();
		assertTrue(logged("Chartboost").contains("onBackPressed"));
		// A plugin sees the back press but none consumes it, so the default handling finishes the
		// activity.
		assertTrue(activity.isFinishing());

		controller.pause().stop().destroy();
		assertTrue(logged("FlurryAgent").contains("onEndSession"));
		assertTrue(logged("Chartboost").containsAll(Arrays.asList("onStart", "onStop", "onDestroy")));
	}
}
