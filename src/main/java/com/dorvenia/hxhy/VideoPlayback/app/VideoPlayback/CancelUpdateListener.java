/*
 * Negative-button handler for the optional-update dialog; it continues startup through the same
 * call used when no update applies.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

import android.content.DialogInterface;

final class CancelUpdateListener implements DialogInterface.OnClickListener {
    final VersionCheck check;

    CancelUpdateListener(VersionCheck versionCheck) {
        this.check = versionCheck;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.check.thread.playback.showNoUserDialog();
    }
}
