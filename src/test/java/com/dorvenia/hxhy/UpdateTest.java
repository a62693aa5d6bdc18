/*
 * Drives InfoActivity's update action and reads each outcome from the latest alert dialog: a first
 * update downloads the current user's four files and a second finds nothing new, while no user, an
 * unknown user or no network each get their own message. setUp makes sure the server is running,
 * resets the app's statics and builds a fresh InfoActivity.
 */
package com.dorvenia.hxhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dorvenia.hxhy.store.Resource;
import com.dorvenia.hxhy.store.ResourceManager;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	InfoActivity activity;

	@Before
	public void setUp() throws Exception {
		TestHost.server();
		TestHost.reset();
		activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
	}

	private String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An empty string when no alert dialog exists yet, so the startsWith check in updateUntil
		// just returns false and the wait continues.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	private void updateUntil(String expected) throws Exception {
		activity.updateAction(null);
		// startsWith rather than equals, because error messages carry a reason after " - ".
		TestHost.idleUntil(() -> message().startsWith(expected));
	}

	@Test
	public void updateDownloadsNewFilesThenFindsNothingNew() throws Exception {
		// Makes 1001 the current user with no stored details.
		ResourceManager.saveUser("1001", new JSONObject());
		updateUntil(activity.getString(R.string.UPDATE_SUCCESS));

		// The first dialog shown is the progress dialog, which must be closed once the update
		// ends.
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());
		List<Resource> album = ResourceManager.getInstance(activity).getAllValidResources();
		assertEquals(4, album.size());
		for (Resource r : album) {
			// Each file's length on disk must equal the size in its resource record.
			assertEquals(r.size, new File(r.localPath).length());
		}

		updateUntil(activity.getString(R.string.NO_RESOURCES_UPDATE));
	}

	@Test
	public void updateRefusesWithoutUserServerOrNetwork() throws Exception {
		updateUntil(activity.getString(R.string.UPDATE_NO_CURRENT_USER));

		ResourceManager.saveUser("9999", new JSONObject());
		// 9999 is unknown to the server, whose reason follows the error text.
		updateUntil(activity.getString(R.string.UPDATE_ERROR) + " - Unknown user");

		// The network check wins even though user 9999 is still saved.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		updateUntil(activity.getString(R.string.WARNING_NO_INTERNET));
	}
}
