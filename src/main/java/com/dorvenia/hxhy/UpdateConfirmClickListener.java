/*
 * Continue action of the no-Wi-Fi warning in InfoActivity.updateAction; sends the update request
 * for the stored user id with updateMode true.
 */
package com.dorvenia.hxhy;

import android.content.DialogInterface;

final class UpdateConfirmClickListener implements DialogInterface.OnClickListener {
	final InfoActivity activity;
	private final String userId;

	UpdateConfirmClickListener(InfoActivity activity, String userId) {
		this.activity = activity;
		this.userId = userId;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		activity.requestResources(userId, true);
	}
}
