/*
 * Runs on InfoActivity's main thread with the reply fetched by ResourceFetchThread. It decrypts
 * the reply and parses it as JSON; in update mode it saves the user and downloads pending
 * resources itself, otherwise it passes the object to InfoActivity.handleUserInfo. A null reply,
 * or a failure to decrypt or parse, shows the generic resources error.
 */
package com.dorvenia.hxhy;

import android.app.AlertDialog;
import android.util.Log;

import com.dorvenia.hxhy.store.AesCipher;
import com.dorvenia.hxhy.store.ResourceManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class ResourceResponseTask implements Runnable {
	final ResourceFetchThread thread;
	private final String response;
	private final boolean updateMode;

	ResourceResponseTask(ResourceFetchThread thread, String response, boolean updateMode) {
		this.thread = thread;
		this.response = response;
		this.updateMode = updateMode;
	}

	@Override
	public final void run() {
		boolean error = false;

		if (response == null) {
			error = true;
		}
		else {
			try {
				JSONObject jsonObject;
				String raw;

				raw = AesCipher.decrypt(response).trim();
				Log.v("httpGetResources result", raw);

				jsonObject = new JSONObject(raw);

				if (updateMode) {
					try {
						int result = jsonObject.getInt("result");

						// Same save, reload and pending-resource steps as handleUserInfo but
						// without the re-download prompt; an empty list reports that no updates
						// exist.
						if (result == 1) {
							String userId;

							userId = jsonObject.getJSONObject("info").getJSONObject("user").getString("userid");

							ResourceManager.saveUser(userId, jsonObject.getJSONObject("info"));
							ResourceManager.getInstance(thread.activity).reload();

							List resources = ResourceManager.getInstance(thread.activity).getPendingResources();
							if (resources != null && resources.size() > 0) {
								ResourceManager.clearTempFile(userId);

								thread.activity.startDownload(resources);
							}
							else {
								AlertDialog.Builder builder = new AlertDialog.Builder(thread.activity);
								builder.setTitle(null).setCancelable(true)
										.setMessage(thread.activity.getResources().getString(R.string.NO_RESOURCES_UPDATE))
										.setNegativeButton(R.string.BACK, null)
										.show();
							}

							return;
						}
					}
					catch (Exception ignore) {
					}

					// Reached when result is not 1 or the success path threw; the reason is
					// "errormsg", or empty if missing.
					String reason = "";
					try {
						reason = jsonObject.getString("errormsg");
					}
					catch (JSONException e) {
						e.printStackTrace();
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(thread.activity);
					builder.setTitle(null).setCancelable(true)
							.setMessage(thread.activity.getResources().getString(R.string.UPDATE_ERROR) + " - " + reason)
							.setNegativeButton(R.string.BACK, null)
							.show();
				}
				else {
					thread.activity.handleUserInfo(jsonObject);
				}
			}
			catch (Exception e) {
				// Decryption and parse failures land here and become the generic error below.
				e.printStackTrace();
				error = true;
			}
		}

		// error is set only for a null reply or an exception; update errors have already shown
		// their own dialog.
		if (error) {
			AlertDialog.Builder builder = new AlertDialog.Builder(thread.activity);
			builder.setTitle(null).setCancelable(true)
					.setMessage(thread.activity.getResources().getString(R.string.GET_RESOURCES_ERROR))
					.setNegativeButton(R.string.BACK, null)
					.show();
		}
	}
}
