/*
 * Neutral-button handler for the optional-update dialog: it saves a flag so that dialog is skipped
 * for this version pair, then continues startup.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

import android.content.DialogInterface;

import com.dorvenia.hxhy.store.Preferences;

final class DontWarnListener implements DialogInterface.OnClickListener {
    final VersionCheck check;

    DontWarnListener(VersionCheck versionCheck) {
        this.check = versionCheck;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The key must match the one VersionCheck reads: lastVersion, an underscore, then the
        // installed app version; only its presence is checked.
        Preferences.putPref(this.check.thread.playback.getApplicationContext(), "1", this.check.thread.playback.versionInfo.lastVersion + "_" + Preferences.getAppVersion(this.check.thread.playback.getApplicationContext()));
        this.check.thread.playback.showNoUserDialog();
    }
}
