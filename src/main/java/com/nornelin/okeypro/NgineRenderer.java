package com.nornelin.okeypro;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.nornelin.plugins.NginePlugin;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the native engine from the GL thread: init, surface events, plugin messages and frames,
 * with a simple frame-rate cap.
 */
class NgineRenderer implements GLSurfaceView.Renderer
{
	NgineGLSurfaceView view; // for callbacks
	/**
	 * Never reset, so a second onSurfaceCreated means the EGL context was rebuilt.
	 */
	boolean initialized; // to differentiate context loss
	long startTime = 0;
	public long msPerFrame = 0;

	public NgineRenderer(NgineGLSurfaceView view)
	{
		Log.e("ngine","Created NgineRenderer");

		this.initialized = false;
		this.view = view;
		startTime = System.currentTimeMillis();
		// 20 ms per frame targets about 50 frames per second.
		msPerFrame = 20;
	}

	// NOTE: called on GL thread
	//
	// Called during surface creation, and again whenever the context is lost and reconstructed.
	//
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		Log.d("ngine", String.format("NgineRenderer.onSurfaceCreated initialized: %b", this.initialized));

		try
		{
			// If we lost the context we need to
			// destroy GL context bound objects
			if (this.initialized)
			{
				Log.e("ngine", "   !!!!!!!!!!!!!!!!!!!!!!!!!");
				Log.e("ngine", "   !!  CONTEXT DESTROYED  !!");
				Log.e("ngine", "   !!!!!!!!!!!!!!!!!!!!!!!!!");

				((NgineActivity) view.getContext()).nativeSurfaceContextDestroyed();
			}

			if (!this.initialized)
			{
				String language = ((NgineActivity)view.getContext()).getResources().getConfiguration().locale.getLanguage();
				((NgineActivity) view.getContext()).nativeInit(Build.MODEL, language);
				// Set only after nativeInit returns. If it throws, the catch below leaves this
				// false, frames are skipped, and the next surface creation retries init.
				this.initialized = true;
			}

			((NgineActivity) view.getContext()).nativeSurfaceCreate();
		}
		catch (Exception e)
		{
			Log.e("ngine", "onSurfaceCreated exception: " + e.toString());
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		Log.d("ngine", String.format("NgineRenderer.onSurfaceChanged %d %d", width, height));

		try
		{
			((NgineActivity) view.getContext()).nativeSurfaceChanged(width, height);
		}
		catch (Exception e)
		{
			Log.e("ngine", "nativeSurfaceChanged exception: " + e.toString());
		}
	}

	public void onDrawFrame(GL10 gl)
	{
		// Until init succeeds, plugin queues are not drained and nothing renders.
		if (!this.initialized)
			return;

		// at most one queued message per plugin per frame
		for(NginePlugin plugin : ((NgineActivity) view.getContext()).plugins)
		{
			NginePlugin.HandleMessage message = plugin.plugin_handle();
			if (message == null)
				continue;

			String msg = "";
			if (message.Message != null)
				msg = message.Message.toString();

			try
			{
				((NgineActivity) view.getContext()).nativePluginHandleThreadSafe(message.Name, msg);
			}
			catch (Exception e)
			{
				// We don't want an error in handling a message to stop the application
				Log.e("ngine", "nativePluginHandleThreadSafe " + plugin.getPluginPrefix()+ " - " + msg + " exception: " + e.toString());
			}
		}

		// NgineRenderer.onDrawFrame is called from a GL thread
		try
		{
			((NgineActivity) view.getContext()).nativeRender();
		}
		catch (Exception e)
		{
			Log.e("ngine", "nativeRender exception: " + e.toString());
		}

		// cap the frame rate to msPerFrame, sleeping at most 20 ms per frame
		long currentTime = System.currentTimeMillis();
		// Example: if 8 ms passed since the previous frame ended, it sleeps 12 ms. startTime is
		// taken after the sleep, so time spent outside onDrawFrame also counts.
		if( (currentTime - startTime) < msPerFrame )
		{
			long msToSleep = msPerFrame - (currentTime - startTime);
			if (msToSleep > 20)
			{
				msToSleep = 20;
			}
			if (msToSleep <= 0)
			{
				msToSleep = 0;
			}

			// An interrupt just ends this frame's sleep early.
			try
			{
				Thread.sleep( msToSleep );
			}
			catch (InterruptedException e)
			{
			}
		}

		startTime = System.currentTimeMillis();
	}
}
