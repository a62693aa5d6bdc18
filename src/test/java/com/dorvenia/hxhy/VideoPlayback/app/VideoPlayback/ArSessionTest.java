/*
 * Checks the AR engine's lifecycle under VideoPlayback: once tracking starts, the active data set
 * holds the album's target, and a shown target gives one trackable result while the screen is
 * resumed and none while paused. Destroying the screen removes the image tracker and leaves camera
 * direction -1, and an unreadable data set file makes the screen finish without tracking.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dorvenia.hxhy.TestHost;
import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.ImageTracker;
import com.qualcomm.vuforia.Renderer;
import com.qualcomm.vuforia.TrackerManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ArSessionTest {
	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		TestHost.server();
	}

	@Test
	public void arScreenTracksTheAlbumUntilItCloses() throws Exception {
		// The album's data set names a single target, rose.
		TestHost.album("u1", "rose");
		ActivityController<VideoPlayback> controller = Robolectric.buildActivity(VideoPlayback.class).setup();
		VideoPlayback ar = controller.get();
		TestHost.idleUntil(() -> ar.trackingStarted);
		ImageTracker tracker = (ImageTracker) TrackerManager.getInstance().getTracker(ImageTracker.getClassType());
		assertEquals("rose", tracker.getActiveDataSet().getTrackable(0).getName());
		// The next frame reports the named target as seen.
		CameraDevice.getInstance().showTargets("rose");
		assertEquals(1, Renderer.getInstance().begin().getNumTrackableResults());

		controller.pause();
		// While paused no results come back; resuming brings the target back.
		assertEquals(0, Renderer.getInstance().begin().getNumTrackableResults());
		controller.resume();
		assertEquals(1, Renderer.getInstance().begin().getNumTrackableResults());

		controller.pause().stop().destroy();
		assertNull(TrackerManager.getInstance().getTracker(ImageTracker.getClassType()));
		assertEquals(-1, CameraDevice.getInstance().getCameraDirection());
	}

	@Test
	public void unreadableDataSetFinishesTheScreen() throws Exception {
		// Replaces the data set XML, the first handle resource, with text that is not a data set.
		Files.write(Paths.get(TestHost.album("u1", "rose").handleResources.get(0).localPath), "no data set".getBytes());
		VideoPlayback ar = Robolectric.buildActivity(VideoPlayback.class).setup().get();
		TestHost.idleUntil(ar::isFinishing);
		assertFalse(ar.trackingStarted);
	}
}
