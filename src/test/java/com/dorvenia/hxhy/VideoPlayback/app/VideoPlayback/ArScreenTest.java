/*
 * Exercises VideoPlayback as a screen: its buttons, loading an album and the Back confirm, the
 * version check read from config served by the test server, rotation, the disabled message, and
 * the hidden camera menu. start rewrites config/hxhy_config.xml in the server's data folder before
 * building the activity, so each call sees the Item attributes it is given; calling start again
 * replaces controller and a with a new activity. Dialogs are told apart by object identity in
 * waitDialog.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvenia.hxhy.R;
import com.dorvenia.hxhy.TestHost;
import com.dorvenia.hxhy.store.Preferences;
import com.qualcomm.vuforia.CameraDevice;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ArScreenTest {
	/**
	 * The app address written into every served config; the version dialogs must open it.
	 */
	static final String URL = "http://127.0.0.1:4414/hxhy.apk";
	File data;
	ActivityController<VideoPlayback> controller;
	VideoPlayback a;

	@Before
	public void before() throws Exception {
		data = TestHost.server();
		TestHost.reset();
	}

	/** Serves this config Item and starts the AR screen. */
	void start(String item) throws Exception {
		// Every Item names the ANDROID platform, URL and the "Closed" disabled message; item adds
		// further attributes, e.g. lastVersion="1.0".
		Files.write(new File(data, "config/hxhy_config.xml").toPath(), ("<Config><Item platform=\"ANDROID\" appUrl=\"" + URL
				+ "\" disabledMsg=\"Closed\" " + item + "/></Config>").getBytes());
		controller = Robolectric.buildActivity(VideoPlayback.class).setup();
		a = controller.get();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	String waitDialog(AlertDialog before) throws Exception {
		// Waits until the latest dialog is a different object from before; passing null waits for
		// the first dialog of all.
		TestHost.idleUntil(() -> dialog() != before);
		return shadowOf(dialog()).getMessage().toString();
	}

	void click(int id) {
		a.findViewById(id).performClick();
	}

	View item(int tag) {
		// Menu entries are found by integer tag under the content view; the result is null when no
		// view has that tag.
		return a.findViewById(android.R.id.content).findViewWithTag(tag);
	}

	@Test
	public void screenButtonsAlbumAndBack() throws Exception {
		start("lastVersion=\"1.0\"");
		// With lastVersion 1.0 no update prompt is shown, and the first dialog is the
		// no-current-user message.
		assertEquals(a.getString(R.string.MAIN_NO_CURRENT_USER), waitDialog(null));
		assertTrue(a.findViewById(R.id.emptyPanel).isShown());
		click(R.id.startQrBtn);
		Intent qr = shadowOf(a).getNextStartedActivityForResult().intent;
		// The QR button starts an activity for a result with the startQR extra set.
		assertTrue(qr.getBooleanExtra("startQR", false));
		click(R.id.aboutBtn);
		assertEquals("com.dorvenia.hxhy.AboutActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(R.id.resourcesBtn);
		Intent res = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.dorvenia.hxhy.InfoActivity", res.getComponent().getClassName());
		// The album is saved only after the screen opened; the -1 (RESULT_OK) result from Info is
		// what makes the screen load it, hide the empty panel and start tracking.
		TestHost.album("u", "rose");
		shadowOf(a).receiveResult(res, -1, null);
		assertFalse(a.findViewById(R.id.emptyPanel).isShown());
		TestHost.idleUntil(() -> a.trackingStarted);
		assertNotNull(item(-1));
		// Tag -1 exists once tracking starts, but tag 5 is absent here, whereas the menu test,
		// which registers two cameras, clicks it.
		assertNull(item(5));
		// The first Back only shows the confirm toast; after 1500 ms the second press does not
		// finish the screen, and the third, pressed straight after, does.
		a.onBackPressed();
		assertEquals(a.getString(R.string.BACK_CONFIRM), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void versionCheck() throws Exception {
		start("lastVersion=\"2.0\"");
		// lastVersion 2.0 brings the latest-version warning, with Back as its negative button.
		assertEquals(a.getString(R.string.warning_latestversion), waitDialog(null));
		AlertDialog d = dialog();
		assertEquals(a.getString(R.string.BACK), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The positive button opens URL.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(URL, shadowOf(a).getNextStartedActivity().getDataString());
		// The neutral button dismisses the prompt; the no-user dialog follows and the preference
		// "2.0_1.0" is set to "1", after which a restart on the same config shows no prompt.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertEquals(a.getString(R.string.MAIN_NO_CURRENT_USER), waitDialog(d));
		assertEquals("1", Preferences.getPref(a, "2.0_1.0"));
		d = dialog();
		start("lastVersion=\"2.0\"");
		assertEquals(a.getString(R.string.MAIN_NO_CURRENT_USER), waitDialog(d));
		d = dialog();

		// minVersion 2.0 brings the warning with no negative button; its positive button opens URL
		// and finishes the screen.
		start("minVersion=\"2.0\"");
		assertEquals(a.getString(R.string.warning_minversion), waitDialog(d));
		assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(URL, shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(a.isFinishing());

		d = dialog();
		// With hxhy.server set to another address the test expects no minVersion prompt; finally
		// restores the address so later tests reach the server.
		System.setProperty("hxhy.server", "127.0.0.2");
		try {
			start("minVersion=\"2.0\"");
			assertEquals(a.getString(R.string.MAIN_NO_CURRENT_USER), waitDialog(d));
		} finally {
			System.setProperty("hxhy.server", "127.0.0.1");
		}
	}

	@Test
	public void turnWithoutAlbumAndLeaveWhenDisabled() throws Exception {
		start("lastVersion=\"1.0\"");
		Configuration turned = new Configuration(a.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(turned);
		// The same object after the change shows the activity handled the rotation itself rather
		// than being recreated.
		assertSame(a, controller.get());

		TestHost.album("u", "rose");
		// disabled="1" with an album saved shows the loading panel with the served "Closed"
		// message.
		start("disabled=\"1\"");
		TestHost.idleUntil(() -> a.trackingStarted && a.versionInfo != null);
		assertTrue(a.findViewById(R.id.loadingPanel).isShown());
		assertEquals("Closed", ((TextView) a.findViewById(R.id.loadingMsg)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// After 2500 ms more the AR session is gone.
		assertNull(a.arSession);
		a.onBackPressed();
		// Two Backs in a row are enough to finish.
		a.onBackPressed();
		assertTrue(a.isFinishing());
		controller.pause();

		// reopened on a user whose album was never saved, after an album had its players
		Preferences.putPref(a, "nobody", "CURRENT_USER");
		start("lastVersion=\"1.0\"");
		// A current user with no saved album shows the empty panel.
		assertTrue(a.findViewById(R.id.emptyPanel).isShown());
		a.onBackPressed();
		a.onBackPressed();
		controller.pause();
	}

	@Test
	public void menu() throws Exception {
		// A back camera at 0 and a front camera (facing 1) at 1, so the menu offers a camera
		// choice.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = 1;
		ShadowCamera.addCameraInfo(1, front);
		TestHost.album("u", "rose");
		start("");
		TestHost.idleUntil(() -> a.trackingStarted);
		for (int i = 0; i < 4; i++) {
			// Four events 60 ms apart, action i % 2 alternating ACTION_DOWN (0) and ACTION_UP (1)
			// at x 50, y 200, make two taps, after which the menu (tag -1) must be shown.
			a.dispatchTouchEvent(MotionEvent.obtain(0, i * 60, i % 2, 50, 200, 0));
		}
		assertTrue(item(-1).isShown());
		CompoundButton track = (CompoundButton) item(1), focus = (CompoundButton) item(2), flash = (CompoundButton) item(3);
		// Checking track hides the menu; focus is already checked.
		track.performClick();
		assertFalse(item(-1).isShown());
		assertTrue(track.isChecked());
		assertTrue(focus.isChecked());
		focus.performClick();
		assertFalse(focus.isChecked());
		flash.performClick();
		assertTrue(flash.isChecked());
		// Tag 5 unchecks flash and sets camera direction 2, after which flash cannot be turned on
		// and shows the error toast.
		item(5).performClick();
		assertFalse(flash.isChecked());
		assertEquals(2, CameraDevice.getInstance().getCameraDirection());
		flash.performClick();
		assertFalse(flash.isChecked());
		assertEquals(a.getString(R.string.menu_flash_error_on), ShadowToast.getTextOfLatestToast());
		// Tag 6 checks itself and sets camera direction 1.
		item(6).performClick();
		assertTrue(((CompoundButton) item(6)).isChecked());
		assertEquals(1, CameraDevice.getInstance().getCameraDirection());
		item(4).performClick();
		assertTrue(((CompoundButton) item(4)).isChecked());
		// Clicking tag -1 finishes the screen.
		item(-1).performClick();
		assertTrue(a.isFinishing());
	}
}
