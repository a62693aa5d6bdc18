/*
 * Tests album video playback on the AR screen through VideoRenderer: each frame is produced by
 * naming the visible targets, then each player's state and position and the renderer's per-video
 * mark are checked. setUp builds a two-video album, registers each video as a 10-second medium,
 * waits for tracking, creates the GL surface by hand and finds rose's player slot. tearDown
 * destroys the screen so its players and engine state do not carry into the next test.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.dorvenia.hxhy.TestHost;
import com.dorvenia.hxhy.store.Resource;
import com.dorvenia.hxhy.store.ResourceManager;
import com.qualcomm.vuforia.CameraDevice;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	ActivityController<VideoPlayback> controller;
	VideoPlayback activity;
	VideoRenderer renderer;
	VideoPlayer rose, lake;
	ResourceManager manager;
	/**
	 * Index of rose's video in the album; lake's is 1 - r, since there are two.
	 */
	int r;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		TestHost.server();
		manager = TestHost.album("u1", "rose", "lake");
		for (Resource v : manager.videos) {
			// MediaInfo(10000, 0): a 10000 ms duration and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v.localPath), new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
		controller = Robolectric.buildActivity(VideoPlayback.class).setup();
		activity = controller.get();
		TestHost.idleUntil(() -> activity.trackingStarted);
		renderer = ReflectionHelpers.getField(activity, "renderer");
		// Called directly with null arguments, since no GL surface exists, before the players
		// array is read.
		renderer.onSurfaceCreated(null, null);
		r = manager.indexOfVideo("rose");
		rose = renderer.players[r];
		lake = renderer.players[1 - r];
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	void frame(String... names) {
		// One frame: set the visible targets, draw once, then run what the draw posted to the main
		// looper.
		CameraDevice.getInstance().showTargets(names);
		renderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void photoInViewPlaysItsVideo() {
		// Makes lake's video fail to load.
		ShadowMediaPlayer.addException(DataSource.toDataSource(manager.videos.get(1 - r).localPath), new IOException());
		frame("rose");
		// The first frame with rose in view sets its mark to 1; the second finds it PLAYING with
		// mark -1.
		assertEquals(1, renderer.marks[r]);
		frame("rose");
		assertEquals(PlaybackState.PLAYING, rose.getStatus());
		assertEquals(-1, renderer.marks[r]);
		assertEquals(247f, renderer.targetSizes[r].getData()[0], 0);
		frame("lake");
		// Lake's failed load gives ERROR with mark 2, and rose, now out of view, is paused.
		assertEquals(PlaybackState.ERROR, lake.getStatus());
		assertEquals(2, renderer.marks[1 - r]);
		assertEquals(PlaybackState.PAUSED, rose.getStatus());
		frame("rose");
		// 11000 ms exceeds the 10000 ms duration, so rose reaches its end and its mark drops to 0.
		idle(11000);
		frame("rose");
		assertEquals(PlaybackState.REACHED_END, rose.getStatus());
		assertEquals(0, renderer.marks[r]);
	}

	@Test
	public void fullscreenPlaysOnFromItsPosition() {
		frame("rose");
		frame("rose");
		idle(3000);
		// Menu item 4, three seconds in, pauses rose and starts fullscreen at position 3000.
		activity.onMenuItemSelected(4);
		assertEquals(PlaybackState.PAUSED, rose.getStatus());
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(3000, intent.getIntExtra("currentSeekPosition", 0));
		FullscreenPlayback full = Robolectric.buildActivity(FullscreenPlayback.class, intent).setup().get();
		for (int i = 0; i < 2; i++) {
			full.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, 9, 0));
			full.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 9, 9, 0));
			idle(500);
			// The first tap shows the media controller and the second hides it, each checked after
			// 500 ms.
			assertEquals(i == 0, full.mediaController.isShowing());
		}
		full.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
		controller.pause();
		// The result arrives between pause and resume, as on a real return, and rose then plays on
		// from 3000.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(full).getResultIntent());
		controller.resume();
		frame("rose");
		assertEquals(PlaybackState.PLAYING, rose.getStatus());
		assertEquals(3000, rose.getCurrentPosition());
	}

	@Test
	public void comingBackKeepsPositionAndPlaying() {
		frame("rose");
		frame("rose");
		idle(2000);
		controller.pause();
		controller.resume();
		frame("rose");
		frame("rose");
		assertEquals(PlaybackState.PLAYING, rose.getStatus());
		// Pause and resume keep rose at 2000 and playing, while lake, never shown, stays READY.
		assertEquals(2000, rose.getCurrentPosition());
		assertEquals(PlaybackState.READY, lake.getStatus());
	}
}
