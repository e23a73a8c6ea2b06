/*
 * Checks the start mode chosen from the screen: the default narrow configuration loads the wap
 * page with a progress window feature, while a landscape 1024x600dp configuration gets landscape
 * orientation, fullscreen, no title bar and the html5 client init call.
 */
package com.mirorix.bird.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends BirdTestBase {

	@Test
	public void narrowScreenStartsInWapMode() throws Exception {
		start();
		assertEquals("file:///android_asset/wap.html", lastUrl());
		// FEATURE_PROGRESS has to be requested before the content is set, so its presence shows
		// that wap mode configured the window at creation.
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_PROGRESS));
	}

	@Test
	@Config(qualifiers = "w1024dp-h600dp-land")
	public void wideScreenStartsInHtml5Mode() throws Exception {
		start();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals("javascript:config.initClient(21,'0','1.0','android')", lastUrl());
	}
}
