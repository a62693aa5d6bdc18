/*
 * Positive action of the re-download prompt in InfoActivity.handleUserInfo: saves the scanned
 * user's info, reloads ResourceManager and downloads all valid resources rather than only pending
 * ones.
 */
package com.dorvenia.hxhy;

import android.content.DialogInterface;

import com.dorvenia.hxhy.store.ResourceManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class RedownloadClickListener implements DialogInterface.OnClickListener {
	private final String userId;
	private final JSONObject userInfo;
	final InfoActivity activity;

	RedownloadClickListener(InfoActivity activity, String userId, JSONObject userInfo) {
		this.activity = activity;
		this.userId = userId;
		this.userInfo = userInfo;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		try {
			ResourceManager.saveUser(userId, userInfo.getJSONObject("info"));
			ResourceManager.getInstance(activity).reload();

			List resources = ResourceManager.getInstance(activity).getAllValidResources();
			// An empty list does nothing here: no dialog is shown and resourcesUpdated stays
			// unchanged.
			if(resources != null && resources.size() > 0) {
				ResourceManager.clearTempFile(userId);

				activity.startDownload(resources);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
