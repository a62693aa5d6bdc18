/*
 * Positive-button handler for the optional-update dialog; it opens versionInfo.appUrl with
 * ACTION_VIEW but, unlike the forced-update handler, leaves the activity running.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UpdateLinkListener implements DialogInterface.OnClickListener {

	final VersionCheck check;

	UpdateLinkListener(VersionCheck versionCheck) {
		this.check = versionCheck;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String url = this.check.thread.playback.versionInfo.appUrl;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		this.check.thread.playback.startActivity(intent);
	}
}
