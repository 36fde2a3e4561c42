package com.nornelin.okeypro;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

/**
 * GL surface that feeds touch and sensor input to the native side. Every native call is posted
 * with queueEvent, so it runs on the GL thread, the same thread that renders.
 */
class NgineGLSurfaceView extends GLSurfaceView implements SensorEventListener
{
	public NgineGLSurfaceView(Context context)
	{
		super(context);

		Log.e("ngine","Created NgineGLSurfaceView");

		mRenderer = new NgineRenderer(this);
		// Passing false asks GLSurfaceView for a config without a depth buffer.
		setEGLConfigChooser(false); // supply with default configuration options

		// Must come after setEGLConfigChooser, because GLSurfaceView rejects a config chooser once
		// a renderer is set.
		setRenderer(mRenderer);

		// this option prevents all OpenGL contexts from being reset and constructed
		// from scratch whenever you navigate between activities.
		setPreserveEGLContextOnPause(true);
	}
	public NgineRenderer mRenderer;

	@Override
	public void onResume()
	{
		super.onResume();

		// switch back to continuous updates
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public void onPause()
	{
		// The GL worker thread is kept alive while paused so the native game state
		// and its GL resources survive, so the super call is skipped.
		Log.d("ngine" ,"NgineGLSurfaceView.onPause - not calling super.onPause");

		// switch to render only when requested.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void onSensorChanged(SensorEvent event)
	{
		if( event.sensor.getType() == Sensor.TYPE_GYROSCOPE ) {
			// Values are copied out before queuing because the framework reuses the SensorEvent
			// object after this callback returns.
			final float sensor_x = event.values[0];
			final float sensor_y = event.values[1];
			final float sensor_z = event.values[2];
			queueEvent(new Runnable() {
				@Override
				public void run() {
					((NgineActivity)getContext()).nativeGyroscope(sensor_x, sensor_y, sensor_z);
				}
			});
		}
		if( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
			class accelerometerRunnable implements Runnable {
				float sensor_x;
				float sensor_y;
				float sensor_z;
				accelerometerRunnable(float t_sensor_x, float t_sensor_y, float t_sensor_z)
				{
					sensor_x = t_sensor_x;
					sensor_y = t_sensor_y;
					sensor_z = t_sensor_z;
				}
				@Override public void run()
				{
					((NgineActivity)getContext()).nativeAccelerometer(sensor_x, sensor_y, sensor_z);
				}
			}
			// Same copy-before-queue rule as the gyroscope branch, because the runnable runs later
			// on the GL thread.
			queueEvent(new accelerometerRunnable(event.values[0], event.values[1], event.values[2]));
		}
	}
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		if (event != null && event.getPointerCount() > 0) {
			// obtainNoHistory copies the event because the framework recycles the original after
			// this returns. Batched history samples are dropped, so native code sees only the
			// latest position of each pointer.
			queueEvent(new touchEventRunnable(MotionEvent.obtainNoHistory(event)));
		}
		// Every gesture is consumed, so its later moves and ups keep arriving.
		return true;
	}

	class touchEventRunnable implements Runnable
	{
		MotionEvent m_event;
		touchEventRunnable(MotionEvent event)
		{
			m_event = event;
		}
		@Override public void run()
		{
			// Codes sent to native are 0 down, 1 up, 2 move and 3 cancel. First and extra pointers
			// share a code, and touchIndex tells them apart. Any other action is still forwarded,
			// with -1.
			int ngine_mouse_event_type = -1;
			switch (m_event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					ngine_mouse_event_type = 0;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					ngine_mouse_event_type = 0;
					break;
				case MotionEvent.ACTION_UP:
					ngine_mouse_event_type = 1;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					ngine_mouse_event_type = 1;
					break;
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_MOVE:
					ngine_mouse_event_type = 2;
					break;
				case MotionEvent.ACTION_CANCEL:
					ngine_mouse_event_type = 3;
					break;
				default:
					break;
			}

			// For plain DOWN, UP and MOVE the pointer-index bits are 0, so this stays 0. A second
			// finger's POINTER_DOWN yields 1.
			int touchIndex = 0; // Which touch got pressed
			int pointerIndex[] = new int[m_event.getPointerCount()]; // Id of each pointer
			float pointerX[] = new float[m_event.getPointerCount()]; // coordinates for each pointer (pressure as z)
			float pointerY[] = new float[m_event.getPointerCount()];
			float pointerZ[] = new float[m_event.getPointerCount()];
			for (int i = 0; i < m_event.getPointerCount(); i++) {
				pointerIndex[i] = m_event.getPointerId(i);
				pointerX[i] = m_event.getX(i);
				pointerY[i] = m_event.getY(i);
				pointerZ[i] = m_event.getPressure(i);
				// the action carries the index of the pointer that went down or up
				if (i == ((m_event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT))
					touchIndex = i;
			}

			try {
				((NgineActivity)getContext()).nativeTouch(ngine_mouse_event_type, touchIndex, pointerIndex, pointerX, pointerY, pointerZ);
			} catch (Exception e) {
				// A native failure is rethrown unchecked on the GL thread instead of being
				// swallowed.
				throw new RuntimeException(e);
			} finally {
				m_event.recycle();
			}
		}
	}
}
