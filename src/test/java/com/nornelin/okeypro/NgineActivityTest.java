package com.nornelin.okeypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.nornelin.plugins.admob.AdmobRewardedAds;
import com.nornelin.plugins.keyboard.KeyboardPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NgineActivityTest
{
	@Test
	public void startsWithElevenPluginsAndTheOverlaysOverTheGlView()
	{
		NgineActivity activity = Robolectric.buildActivity(NgineActivity.class).setup().get();

		assertEquals(11, activity.plugins.size());
		ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup frame = (ViewGroup) layout.getChildAt(0);
		assertEquals(3, frame.getChildCount());
		assertTrue(frame.getChildAt(0) == activity.mGLView);
		assertTrue(frame.getChildAt(0) instanceof NgineGLSurfaceView);
		assertTrue(frame.getChildAt(1) instanceof AdmobRewardedAds);
		assertTrue(frame.getChildAt(2) instanceof KeyboardPlugin);
		assertEquals(View.GONE, activity.findViewById(R.id.keyboard_container).getVisibility());
	}
}
