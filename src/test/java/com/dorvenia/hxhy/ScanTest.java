/*
 * Drives InfoActivity's scan flow under Robolectric: the network and Wi-Fi warnings, a real QR
 * image fed through the scanner activity's camera preview, the download of the scanned user's
 * album from the server that TestHost.server() starts, and the dialogs that report each outcome.
 * start runs before each test, so every test gets the server's data folder, fresh app statics and
 * a newly set up InfoActivity. The helpers scan, dialog, click and download all read or press the
 * latest alert dialog, so each test's assertions depend on the order in which dialogs appear.
 */
package com.dorvenia.hxhy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dorvenia.hxhy.qrscanner.QRScannerActivity;
import com.dorvenia.hxhy.store.AesCipher;
import com.dorvenia.hxhy.store.Resource;
import com.dorvenia.hxhy.store.ResourceManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * The screen under test, built again in start before each test.
	 */
	InfoActivity info;
	/**
	 * Folder returned by TestHost.server(); downloaded files are compared byte for byte with the
	 * files under its users/<id> subfolders.
	 */
	File data;

	@Before
	public void start() throws Exception {
		data = TestHost.server();
		// Run before the activity is built, so the new InfoActivity starts on a fresh
		// ResourceManager rather than one kept from an earlier test.
		TestHost.reset();
		info = Robolectric.setupActivity(InfoActivity.class);
	}

	/** Hands Info the scanner's answer and returns the text of the next dialog. */
	String scan(String text) throws Exception {
		// Remembering this object lets the wait below tell a new dialog from one left over by an
		// earlier step; the wait ends only when the latest dialog is a different object.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Delivers the result straight to the activity with request code 1000 and the text under
		// SCAN_RESULT, without starting a scanner activity.
		info.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
		TestHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return dialog();
	}

	static String dialog() {
		// Reads only the most recent alert dialog; earlier ones are ignored.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	String text(int id) {
		return info.getString(id);
	}

	void click() {
		// Idling the main looper after the click runs whatever the click posted before the test
		// goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits out the download started after shown dialogs: its progress dialog counts the 4 files, then success. */
	void download(int shown) throws Exception {
		// Waits for two dialogs past the given count: the progress dialog at index shown and the
		// result dialog after it. For example, with shown = 3 it waits until there are at least 5
		// dialogs and reads the progress dialog at index 3.
		TestHost.idleUntil(() -> ShadowDialog.getShownDialogs().size() > shown + 1);
		String progress = shadowOf((ProgressDialog) ShadowDialog.getShownDialogs().get(shown)).getMessage().toString();
		// The pattern accepts any count from 1 to 4, because the message is read only after the
		// download has ended and the test does not fix which count it showed last.
		assertTrue(progress, progress.matches(text(R.string.DOWNLOADING_HXHY) + " \\([1-4]/4\\)"));
		assertEquals(text(R.string.UPDATE_SUCCESS), dialog());
	}

	@Test
	public void scanQrDownloadsTheUsersAlbum() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the no-internet case.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		info.scanQRAction(null);
		assertEquals(text(R.string.WARNING_NO_INTERNET), dialog());
		shadowOf(cm).setActiveNetworkInfo(net);
		WifiManager wifi = (WifiManager) info.getSystemService(Context.WIFI_SERVICE);
		// With the network back but Wi-Fi off, the scan shows the Wi-Fi warning instead; pressing
		// its positive button lets the scan go on, which the started activity below shows.
		wifi.setWifiEnabled(false);
		info.scanQRAction(null);
		assertEquals(text(R.string.WARNING_NO_WIFI), dialog());
		click();

		// This request intent is used both to build the scanner activity and to hand its result
		// back to Info.
		Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
		ActivityController<QRScannerActivity> scanner = Robolectric.buildActivity(QRScannerActivity.class, request).setup();
		// The scanner's private camera, read so that a preview frame can be pushed through the
		// camera shadow.
		Camera camera = ReflectionHelpers.getField(scanner.get(), "camera");
		// The code carries the encrypted user id, the same form scan() passes in the other tests;
		// 640 by 480 matches the preview frame built below.
		BitMatrix code = new QRCodeWriter().encode(AesCipher.encrypt("1001"), BarcodeFormat.QR_CODE, 640, 480);
		// An NV21 frame holds a full-size luminance plane followed by a half-size chroma plane:
		// 640*480*3/2 = 460800 bytes. Only the first 307200 luminance bytes are filled; the chroma
		// bytes stay zero.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		for (int i = 0; i < 640 * 480; i++) {
			// Byte i is column i % 640 of row i / 640, so i = 641 is column 1 of row 1; a dark
			// module becomes luminance 0 and a light one 255.
			nv21[i] = code.get(i % 640, i / 640) ? 0 : (byte) 255;
		}
		shadowOf(camera).invokePreviewCallback(nv21);
		// A decoded frame makes the scanner finish with a result.
		assertTrue(scanner.get().isFinishing());
		scanner.pause();
		// Pausing the scanner must release its camera.
		assertTrue(shadowOf(camera).isReleased());
		// Dialog count before the result arrives, so download() knows the index the progress
		// dialog will take.
		int shown = ShadowDialog.getShownDialogs().size();
		shadowOf(info).receiveResult(request, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
		download(shown);
		assertEquals("1001", ResourceManager.currentUser());
		// Every valid resource's local copy must match the server's file for user 1001.
		for (Resource r : ResourceManager.getInstance(info).getAllValidResources()) {
			assertArrayEquals(Files.readAllBytes(new File(data, "users/1001/" + r.name).toPath()),
					Files.readAllBytes(new File(r.localPath).toPath()));
		}

		// the AR screen reloads the album; the same code again offers to download it all again
		ResourceManager.getInstance(info).tryReload();
		// With Wi-Fi on, this scan skips the Wi-Fi warning and goes straight to the re-download
		// question.
		wifi.setWifiEnabled(true);
		assertEquals(text(R.string.RE_DOWNLOAD), scan(AesCipher.encrypt("1001")));
		shown = ShadowDialog.getShownDialogs().size();
		// Confirming starts the same four-file download again.
		click();
		download(shown);
		info.onBackPressed();
		// After a successful download, leaving Info reports RESULT_OK to its caller.
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
	}

	@Test
	public void badCodesShowErrors() throws Exception {
		// A blank id gets the invalid-id message, while id 1003, which the server does not know,
		// gets the download error with the server's reason appended.
		assertEquals(text(R.string.INVALID_USER_ID), scan(AesCipher.encrypt(" ")));
		assertEquals(text(R.string.DOWNLOAD_ERROR) + " - Unknown user", scan(AesCipher.encrypt("1003")));
		info.onBackPressed();
		// With nothing downloaded in this test, Back reports RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());
	}

	@Test
	public void backTwiceCancelsTheDownload() throws Exception {
		// No task handed to AsyncTask ever runs, so no file finishes and the progress dialog stays
		// open through the Back presses.
		ShadowPausedAsyncTask.overrideExecutor(r -> { }); // the files wait while Back is pressed
		scan(AesCipher.encrypt("1002"));
		// Once scan returns, the latest alert dialog is the download's progress dialog.
		CancellableProgressDialog bar = (CancellableProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The first Back only shows the confirm toast.
		bar.onBackPressed();
		assertEquals(text(R.string.CANCEL_DOWNLOAD_CONFIRM), ShadowToast.getTextOfLatestToast());
		// After 1500 ms of idle time the test expects the confirm window to have passed, so the
		// next Back only warns again and the dialog stays open; the third Back, pressed straight
		// after, cancels.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		bar.onBackPressed();
		assertTrue(bar.isShowing());
		bar.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The summary reports 0 of 4 files updated, and all four stay pending for a later update.
		assertEquals(String.format(text(R.string.UPDATE_COUNT_MESSAGE), 0, 4), dialog());
		assertEquals(4, ResourceManager.getInstance(info).getPendingResources().size());
	}
}
