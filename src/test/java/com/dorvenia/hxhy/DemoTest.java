/*
 * Runs, under Robolectric, the path from scanning the demo QR text to an AR screen ready to track.
 * The scan's result is fed straight back to the info screen, then the test checks the current
 * user, the four resources with their file sizes, and the success dialog. It then starts the AR
 * activity, waits for tracking to start, and checks the data set, the player count and the loaded
 * textures.
 */
package com.dorvenia.hxhy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback.VideoPlayback;
import com.dorvenia.hxhy.ar.utils.Texture;
import com.dorvenia.hxhy.store.Resource;
import com.dorvenia.hxhy.store.ResourceManager;
import com.qualcomm.vuforia.DataSet;
import com.qualcomm.vuforia.ImageTracker;
import com.qualcomm.vuforia.TrackerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {
	@Test
	public void scanningTheDemoCodeSetsUpTheDemoAlbumWithoutServer() throws Exception {
		TestHost.reset();
		TestHost.server();
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		((WifiManager) info.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		info.scanQRAction(null);
		Intent scan = shadowOf(info).getNextStartedActivityForResult().intent;
		// The scanner activity is never run; its answer is delivered as if it had returned
		// HXHY_DEMO.
		shadowOf(info).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "HXHY_DEMO"));

		assertEquals("HXHY_DEMO", ResourceManager.currentUser());
		ResourceManager manager = ResourceManager.getInstance(info);
		List<Resource> all = new ArrayList<Resource>(manager.needResources);
		all.addAll(manager.handleResources);
		assertEquals(4, all.size());
		for (Resource r : all) {
			// The resource name is the failure message, so a short or absent file names its
			// resource.
			assertEquals(r.name, r.size, new File(r.localPath).length());
		}
		assertEquals(info.getString(R.string.SET_SUCCESS),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		VideoPlayback ar = Robolectric.buildActivity(VideoPlayback.class).setup().get();
		// ArSession initialises on its own thread, so the test waits until the activity's
		// trackingStarted field turns true.
		TestHost.idleUntil(() -> ReflectionHelpers.<Boolean>getField(ar, "trackingStarted"));
		DataSet set = ((ImageTracker) TrackerManager.getInstance().getTracker(ImageTracker.getClassType())).getActiveDataSet();
		assertEquals(1, set.getNumTrackables());
		assertEquals(manager.images.get(0).baseName, set.getTrackable(0).getName());
		assertEquals(1, VideoPlayback.playerCount);
		List<Texture> textures = ReflectionHelpers.getField(ar, "textures");
		assertEquals(4, textures.size());
		assertEquals(48, textures.get(0).height); // the photo, then the play, busy and error marks
		for (Texture t : textures.subList(1, 4)) {
			assertEquals(64, t.height);
		}
	}
}
