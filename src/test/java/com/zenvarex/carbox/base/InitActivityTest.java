package com.zenvarex.carbox.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvarex.carboxlink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	@Test
	public void applicationFromManifestAndSplashFromInitLayout() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CarBoxApplication);
		InitActivity activity = Robolectric.buildActivity(InitActivity.class).create().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup splash = (ViewGroup) content.getChildAt(0);
		assertEquals(activity.getString(R.string.app_name), ((TextView) splash.getChildAt(1)).getText().toString());
	}
}
