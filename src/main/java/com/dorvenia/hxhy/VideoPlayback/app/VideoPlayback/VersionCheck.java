/*
 * Decides from the fetched version text whether startup continues, is blocked by a disabled notice
 * or a forced update, or first offers an optional update. The parsed VersionInfo is stored on the
 * playback activity, where the button listeners read it through thread.playback.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

import android.app.AlertDialog;

import com.dorvenia.hxhy.R;
import com.dorvenia.hxhy.store.Preferences;
import com.dorvenia.hxhy.store.VersionInfo;

final class VersionCheck implements Runnable {
    final ConfigLoadThread thread;
    private final String versionData;

    VersionCheck(ConfigLoadThread thread, String data) {
        this.thread = thread;
        this.versionData = data;
    }

    @Override
    public final void run() {
        // Null or empty data skips parsing and every update check, leaving versionInfo as it was.
        if ((this.versionData == null) || (this.versionData.length() <= 0)) {
            this.thread.playback.showNoUserDialog();
            return;
        }
        // The listeners built below read this field when clicked, so it must be set before any
        // dialog is shown.
        this.thread.playback.versionInfo = new VersionInfo(this.versionData);

        // Hides the loading indicator for every branch; the disabled branch turns it back on to
        // show its message.
        this.thread.playback.layout.setLoading(false, null);
        if (this.thread.playback.versionInfo.parsed) {
            if (this.thread.playback.versionInfo.disabled) {
                this.thread.playback.layout.setLoading(true, this.thread.playback.versionInfo.disabledMsg);
                // The disabled message stays for 2.5 seconds, then DelayedPlayback runs; this path
                // never calls showNoUserDialog.
                this.thread.playback.uiHandler.postDelayed(new DelayedPlayback(this), 2500L);

            } else if (this.thread.playback.versionInfo.isForceUpdate(this.thread.playback.getApplicationContext())) {
                new AlertDialog.Builder(this.thread.playback)
                        .setTitle(null)
                        .setCancelable(false)
                        .setMessage(this.thread.playback.getResources().getString(R.string.warning_minversion))
                        .setPositiveButton(R.string.UPDATE, new OpenUpdateListener(this))
                        .show();

            } else if (this.thread.playback.versionInfo.hasNewVersion(this.thread.playback.getApplicationContext())) {
                // Set before the flag check, so it holds whether or not the dialog appears.
                this.thread.playback.configLoaded = true;
                // A saved flag means the user chose not to be warned again for this version pair
                String savedFlag = Preferences.getPref(this.thread.playback.getApplicationContext(), this.thread.playback.versionInfo.lastVersion + "_" + Preferences.getAppVersion(this.thread.playback.getApplicationContext()));
                // When the flag exists no dialog is shown and startup continues directly.
                if (savedFlag == null) {
                    // Non-cancelable, so a button must be chosen: back continues, don't-warn saves
                    // the flag and continues, update opens the link.
                    new AlertDialog.Builder(this.thread.playback)
                            .setTitle(null)
                            .setCancelable(false)
                            .setMessage(this.thread.playback.getResources().getString(R.string.warning_latestversion))
                            .setNegativeButton(R.string.BACK, new CancelUpdateListener(this))
                            .setNeutralButton(R.string.DONT_WARNING, new DontWarnListener(this))
                            .setPositiveButton(R.string.UPDATE, new UpdateLinkListener(this))
                            .show();


                } else {
                    this.thread.playback.showNoUserDialog();
                }

            } else {
                this.thread.playback.showNoUserDialog();
            }
        } else {
            // Data that VersionInfo could not parse is handled like missing data.
            this.thread.playback.showNoUserDialog();
        }
    }
}
