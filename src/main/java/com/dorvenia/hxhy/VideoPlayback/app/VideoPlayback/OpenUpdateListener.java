/*
 * Sole button of the non-cancelable forced-update dialog: it opens versionInfo.appUrl with an
 * ACTION_VIEW intent, then finishes the activity so the app cannot go on without updating.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUpdateListener implements DialogInterface.OnClickListener {
    final VersionCheck check;

    OpenUpdateListener(VersionCheck versionCheck) {
        this.check = versionCheck;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String url = this.check.thread.playback.versionInfo.appUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        this.check.thread.playback.startActivity(intent);
        this.check.thread.playback.finish();
    }
}
