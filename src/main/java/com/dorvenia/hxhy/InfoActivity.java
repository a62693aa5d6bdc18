/*
 * Drives user setup and resource updates. A user id comes from a QR scan (request 1000), the
 * stored-user list (request 1001) or the current user; requestResources encrypts a device
 * description and starts ResourceFetchThread, whose reply returns on the main thread via handler
 * as a ResourceResponseTask that either handles an update itself or calls handleUserInfo. Success
 * paths save the user and start UpdateTask through startDownload. The demo id is served from a
 * bundled JSON asset without a request, and resourcesUpdated decides the result returned on close.
 */
package com.dorvenia.hxhy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.dorvenia.hxhy.qrscanner.QRScannerActivity;
import com.dorvenia.hxhy.store.AesCipher;
import com.dorvenia.hxhy.store.Preferences;
import com.dorvenia.hxhy.store.ResourceManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends Activity {
	private UpdateTask updateTask;
	/**
	 * Built in the constructor, so it posts to the thread that creates the activity;
	 * ResourceFetchThread and CancellableProgressDialog post through it.
	 */
	Handler handler;

	/**
	 * Set from the "startQR" extra in onCreate and consumed once in onStart.
	 */
	boolean startQrPending;
	/**
	 * True once a download has started or a user was set with nothing to fetch; scanImageAction
	 * turns it into RESULT_OK.
	 */
	boolean resourcesUpdated;

	public InfoActivity() {
		startQrPending = false;
		resourcesUpdated = false;

		handler = new Handler();
	}

	/**
	 * updateMode true makes ResourceResponseTask treat the reply as an update of the current user;
	 * false hands it to handleUserInfo.
	 */
	final void requestResources(String userId, boolean updateMode) {
		JSONObject params = new JSONObject();
		try {
			params.put("userid", userId);
			params.put("platform", "Android");
			params.put("osversion", Build.VERSION.RELEASE);

			// Building device model string
			String model = Build.MODEL;
			String manufacturer = Build.MANUFACTURER;
			// The manufacturer is prefixed only when the model does not start with it:
			// manufacturer "acme" with model "X1" gives capitalize("acme") + " X1", while model
			// "acme X1" is passed to capitalize alone.
			model = model.startsWith(manufacturer) ? Preferences.capitalize(model) :
					Preferences.capitalize(manufacturer) + " " + model;
			params.put("model", model);

			params.put("debug", "0");
			params.put("appversion", Preferences.getAppVersion(this));
		}
		catch (Exception ignore) {
		}

		// If building params failed part way, whatever was put is still encrypted and sent.
		try {
			String data = AesCipher.encrypt(params.toString());

			ResourceFetchThread runner = new ResourceFetchThread(this, data, updateMode);
			runner.start();
		}
		catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null).setCancelable(true)
					.setMessage(getResources().getString(R.string.GET_RESOURCES_ERROR))
					.setNegativeButton(R.string.BACK, null)
					.show();
		}
	}

	/**
	 * A new UpdateTask is made each call; resourcesUpdated is set first, so a cancelled or partly
	 * failed download still counts as an update.
	 */
	void startDownload(List resources) {
		resourcesUpdated = true;

		updateTask = new UpdateTask(this);
		updateTask.setResources(resources);
		updateTask.execute();
	}

	/**
	 * Only "result" equal to 1 takes the success path; any other value, or an exception thrown in
	 * that path, ends in the error dialog built from "errormsg".
	 */
	void handleUserInfo(JSONObject userInfo) {
		try {
			int result = userInfo.getInt("result");

			if (result == 1) {
				String userId, currentUserId;
				boolean shouldRedownload;

				currentUserId = ResourceManager.currentUser();
				userId = userInfo.getJSONObject("info").getJSONObject("user").getString("userid");
				shouldRedownload = false;

				// Same user again: ask before downloading everything once more
				if (!userId.equals("HXHY_DEMO") && currentUserId != null && currentUserId.equals(userId)) {
					// The prompt appears only when ResourceManager already has an xmlPath, and
					// accepting it runs RedownloadClickListener; without an xmlPath all valid
					// resources are fetched without asking. The demo id never enters this branch.
					if (ResourceManager.getInstance(this).xmlPath != null) {
						new AlertDialog.Builder(this)
								.setTitle(null).setCancelable(true)
								.setMessage(getResources().getString(R.string.RE_DOWNLOAD))
								.setNegativeButton(R.string.BACK, null)
								.setPositiveButton(R.string.RE_DOWNLOAD_BTN, new RedownloadClickListener(this, userId, userInfo))
								.show();

						return;
					}
					else {
						shouldRedownload = true;
					}
				}

				// Saving and reloading come before picking resources so the lists reflect the new
				// user info.
				ResourceManager.saveUser(userId, userInfo.getJSONObject("info"));
				ResourceManager.getInstance(this).reload();

				List resources;
				if (shouldRedownload) {
					resources = ResourceManager.getInstance(this).getAllValidResources();
				}
				else {
					resources = ResourceManager.getInstance(this).getPendingResources();
				}

				if (resources != null && resources.size() > 0) {
					ResourceManager.clearTempFile(userId);
					startDownload(resources);
				}
				else {
					resourcesUpdated = true;

					new AlertDialog.Builder(this)
							.setTitle(null).setCancelable(true)
							.setMessage(getResources().getString(R.string.SET_SUCCESS))
							.setNegativeButton(R.string.OK, null)
							.show();
				}

				return;
			}
		}
		catch (Exception ignore) {
		}

		// Without "errormsg" the message ends with a bare " - ".
		String reason = "";
		try {
			reason = userInfo.getString("errormsg");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		new AlertDialog.Builder(this)
				.setTitle(null).setCancelable(true)
				.setMessage(getResources().getString(R.string.DOWNLOAD_ERROR) + " - "
						+ reason)
				.setNegativeButton(R.string.BACK, null)
				.show();
	}

	public void aboutUsAction(View view) {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	public void helpAction(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null).setCancelable(true)
				.setMessage(getResources().getString(R.string.HELP_DETAIL))
				.setNegativeButton(R.string.OK, null)
				.show();
	}

	public void myAlbumAction(View view) {
		Intent intent = new Intent(this, HXHYListActivity.class);
		// Request code 1001 marks the stored-user list in onActivityResult; 1000 is the QR
		// scanner.
		startActivityForResult(intent, 1001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 1000 && resultCode == RESULT_OK) {
			boolean hasError;
			String result = intent.getExtras().getString("SCAN_RESULT");
			String decrypt;

			hasError = false;
			try {
				// The demo code is read from Demo/Demo.json; if the asset cannot be read it falls
				// through to decryption like any other code.
				if (result.equals("HXHY_DEMO")) {
					String jsonString = Preferences.readAsset("Demo/Demo.json", this);
					if (jsonString != null) {
						handleUserInfo(new JSONObject(jsonString));
						return;
					}
				}

				// The decrypted text is the user id sent to the server; any exception here,
				// including a bad demo JSON, ends in the invalid-id dialog.
				decrypt = AesCipher.decrypt(result).trim();

				if (decrypt == null || decrypt.length() <= 0) {
					hasError = true;
				}
				else {
					requestResources(decrypt, false);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				hasError = true;
			}

			if (hasError) {
				new AlertDialog.Builder(this)
						.setTitle(null).setCancelable(true)
						.setMessage(getResources().getString(R.string.INVALID_USER_ID))
						.setNegativeButton(R.string.BACK, null)
						.show();
			}
		}
		else if (requestCode == 1001 && resultCode == RESULT_OK) {
			String userId = intent.getExtras().getString("USER_ID");

			if (userId != null) {
				// For the demo id, a JSON parse failure falls back to a normal request for that
				// id.
				if (userId.equals("HXHY_DEMO")) {
					String jsonString = Preferences.readAsset("Demo/Demo.json", this);
					if (jsonString != null) {
						try {
							handleUserInfo(new JSONObject(jsonString));
							return;
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				requestResources(userId, false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen with the same result logic as scanImageAction.
		scanImageAction(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_layout);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		startQrPending = getIntent().getBooleanExtra("startQR", false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Cleared first so the scanner opens once, not on every later onStart.
		if (startQrPending) {
			startQrPending = false;
			scanQRAction(null);
		}
	}

	public void scanImageAction(View view) {
		if (resourcesUpdated) {
			setResult(RESULT_OK);
		}
		else {
			setResult(RESULT_CANCELED);
		}

		finish();
	}

	/**
	 * No network blocks scanning; a network without Wi-Fi only warns, and
	 * ScanContinueClickListener opens the scanner if the user continues.
	 */
	public void scanQRAction(View view) {
		if (!Preferences.isNetworkAvailable(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null).setCancelable(true)
					.setMessage(getResources().getString(R.string.WARNING_NO_INTERNET))
					.setNegativeButton(R.string.BACK, null)
					.show();
		}
		else if (!Preferences.isWifiEnabled(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null).setCancelable(true)
					.setMessage(getResources().getString(R.string.WARNING_NO_WIFI))
					.setNegativeButton(R.string.BACK, null)
					.setPositiveButton(R.string.CONTINUE, new ScanContinueClickListener(this))
					.show();
		}
		else {
			Intent intent = new Intent(this, QRScannerActivity.class);
			startActivityForResult(intent, 1000);
		}
	}

	/**
	 * Refreshes the current user's resources with updateMode true. The demo user is reloaded from
	 * the asset instead and the method returns even if its JSON fails to parse; a missing asset
	 * sends the demo id down the network path.
	 */
	public void updateAction(View view) {
		String currentUserId;

		currentUserId = ResourceManager.currentUser();
		if (currentUserId != null) {
			if (currentUserId.equals("HXHY_DEMO")) {
				String jsonString = Preferences.readAsset("Demo/Demo.json", this);
				if (jsonString != null) {
					try {
						handleUserInfo(new JSONObject(jsonString));
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
			}

			if (!Preferences.isNetworkAvailable(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(null).setCancelable(true)
						.setMessage(getResources().getString(R.string.WARNING_NO_INTERNET))
						.setNegativeButton(R.string.BACK, null)
						.show();
			}
			else if (!Preferences.isWifiEnabled(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(null).setCancelable(true)
						.setMessage(getResources().getString(R.string.WARNING_NO_WIFI))
						.setNegativeButton(R.string.BACK, null)
						.setPositiveButton(R.string.CONTINUE, new UpdateConfirmClickListener(this, currentUserId))
						.show();
			}
			else {
				requestResources(currentUserId, true);
			}
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null).setCancelable(true)
					.setMessage(getResources().getString(R.string.UPDATE_NO_CURRENT_USER))
					.setNegativeButton(R.string.BACK, null)
					.show();
		}
	}

}
