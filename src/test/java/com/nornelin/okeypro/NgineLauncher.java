/*
 * Replays a script file against the real activity. Each non-blank line not starting with # is
 * echoed to standard output and dispatched by its first word to a renderer callback, a plugin
 * message, a touch, a sensor reading, a keyboard action or a lifecycle step. Threads and loopers
 * are then settled before the next line. Robolectric's log goes to the same stream as the echoes.
 */
package com.nornelin.okeypro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the game under Robolectric on a script (-Dngine.script=FILE), playing the parts of the
 * display, the user and the engine's game code one line at a time. Not run by the test suite.
 */
public class NgineLauncher extends NgineTestCase
{
	/** Standard output itself, shared with the native engine stand-in, so lines keep their order. */
	static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

	/**
	 * Replaces the recording setup, so the script drives NgineActivity itself rather than the
	 * recording subclass.
	 */
	@Override
	public void startGame()
	{
		ShadowLog.stream = out;
		start(NgineActivity.class);
	}

	@Test
	public void run() throws Exception
	{
		String script = System.getProperty("ngine.script");
		assertNotNull("run with -Dngine.script=FILE", script);
		for (String line : Files.readAllLines(Paths.get(script)))
		{
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			out.println("script: " + line);
			// The text after the first word is kept whole, because JSON arguments and typed text
			// can contain spaces that the word split breaks apart.
			int space = line.indexOf(' ');
			play(line.split("\\s+"), space < 0 ? "" : line.substring(space + 1).trim());
			settle();
		}
	}

	private void play(final String[] words, String rest) throws Exception
	{
		final NgineRenderer renderer = activity.mGLView.mRenderer;
		switch (words[0])
		{
			case "send":
				final String name = words[1];
				// Cuts the name off the rest: "send keyboard-show {"title":"a b"}" gives the JSON
				// {"title":"a b"} with its space intact.
				final String json = rest.substring(name.length()).trim();
				// Sent from the GL thread; the answer is printed even when it is null.
				onGlThread(new Runnable() { public void run() {
					out.println(name + " -> " + activity.pluginSend(name, json));
				}});
				break;
			case "surface":
				onGlThread(new Runnable() { public void run() {
					renderer.onSurfaceCreated(null, null);
					// Create, then resize, as in "surface 800 600".
					renderer.onSurfaceChanged(null, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				}});
				break;
			case "frame":
				// "frame" alone draws one frame; "frame 5" draws five.
				final int frames = words.length > 1 ? Integer.parseInt(words[1]) : 1;
				onGlThread(new Runnable() { public void run() {
					for (int i = 0; i < frames; i++)
						renderer.onDrawFrame(null);
				}});
				break;
			case "touch":
				activity.mGLView.dispatchTouchEvent(touch(words));
				break;
			case "sensor":
				// Any name other than gyroscope means the accelerometer; the next three words are
				// x, y and z.
				int type = words[1].equals("gyroscope") ? Sensor.TYPE_GYROSCOPE : Sensor.TYPE_ACCELEROMETER;
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
						.setSensor(sensors.getDefaultSensor(type))
						.setValues(new float[] { Float.parseFloat(words[2]), Float.parseFloat(words[3]), Float.parseFloat(words[4]) })
						.setTimestamp(System.nanoTime())
						.build());
				break;
			case "type":
				EditText field = (EditText) activity.findViewById(R.id.keyboard_et);
				field.setText(rest);
				// Pressing Done on the field plays the user confirming the text.
				field.onEditorAction(EditorInfo.IME_ACTION_DONE);
				break;
			case "cancel":
				activity.findViewById(R.id.keyboard_cancel).performClick();
				break;
			case "pause": controller.pause(); break;
			case "resume": controller.resume(); break;
			case "back": activity.onBackPressed(); break;
			case "stop": controller.stop(); break;
			case "destroy": controller.destroy(); break;
			// An unknown command ends the run, naming the line.
			default: throw new IllegalArgumentException("unknown script line: " + String.join(" ", words));
		}
	}

	/** One finger, or two: the second finger's pointer down or up. */
	static MotionEvent touch(String[] words)
	{
		// Six or more words mean two fingers: "touch down 10 20 30 40" has six words, while "touch
		// down 10 20" has four.
		int fingers = words.length >= 6 ? 2 : 1;
		int action;
		switch (words[1])
		{
			// With two fingers, down and up act on pointer index 1, placed above the action bits
			// by the index shift.
			case "down": action = fingers == 2 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_DOWN; break;
			case "up": action = fingers == 2 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_UP; break;
			case "move": action = MotionEvent.ACTION_MOVE; break;
			// Any word other than down, up or move becomes a cancel.
			default: action = MotionEvent.ACTION_CANCEL; break;
		}
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			// Ids equal the pointer indexes, so the engine sees ids [0, 1] for two fingers.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = Float.parseFloat(words[2 + 2 * i]);
			coords[i].y = Float.parseFloat(words[3 + 2 * i]);
			coords[i].pressure = 1;
		}
		return MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
}
