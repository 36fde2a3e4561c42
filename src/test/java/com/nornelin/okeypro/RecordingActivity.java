/*
 * Overrides every native method to append one text line to calls, so tests compare the engine's
 * side as plain strings; touch pressures are left out of the line.
 */
package com.nornelin.okeypro;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's side for tests: each native call is recorded as a line instead of reaching the
 * native engine stand-in.
 */
public class RecordingActivity extends NgineActivity
{
	/**
	 * Copy-on-write because lines are added from the GL thread and the main thread while the test
	 * thread reads the list.
	 */
	final List<String> calls = new CopyOnWriteArrayList<String>();

	@Override public void nativeInit(String model, String language) { calls.add("init " + model + " " + language); }
	@Override public void nativeSurfaceCreate() { calls.add("surfaceCreate"); }
	@Override public void nativeSurfaceContextDestroyed() { calls.add("contextDestroyed"); }
	@Override public void nativeSurfaceChanged(int width, int height) { calls.add("surfaceChanged " + width + " " + height); }
	@Override public void nativeRender() { calls.add("render"); }
	/**
	 * Plugin events appear as "event name json", for example "event vungle-ready {}".
	 */
	@Override public void nativePluginHandleThreadSafe(String name, String json) { calls.add("event " + name + " " + json); }
	@Override public void nativeTouch(int code, int touchIndex, int[] ids, float[] xs, float[] ys, float[] pressures)
	{
		calls.add("touch " + code + " " + touchIndex + " " + Arrays.toString(ids) + " " + Arrays.toString(xs) + " " + Arrays.toString(ys));
	}
	@Override public void nativeAccelerometer(float x, float y, float z) { calls.add("accelerometer " + x + " " + y + " " + z); }
	@Override public void nativeGyroscope(float x, float y, float z) { calls.add("gyroscope " + x + " " + y + " " + z); }
}
