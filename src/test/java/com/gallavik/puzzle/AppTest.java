/*
 * Checks that App counts its launches across repeated onCreate calls and that each call sets up
 * the shared ImageLoader.
 */
package com.gallavik.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void startCountsLaunchesAndSetsUpImageLoader() {
		// Robolectric creates App from the manifest and runs its onCreate once
		App app = (App) RuntimeEnvironment.getApplication();
		assertEquals(1, App.getCountRun(app));

		// Destroying the loader first means isInited can only be true if the second onCreate
		// initialised it again.
		ImageLoader.getInstance().destroy();
		app.onCreate();
		assertEquals(2, App.getCountRun(app));
		assertTrue(ImageLoader.getInstance().isInited());
	}
}
