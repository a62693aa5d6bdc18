/*
 * Posted 2500 ms after the disabled message appears; it releases the activity's resources only if
 * tracking had already started.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

final class DelayedPlayback implements Runnable {
    final VersionCheck check;

    DelayedPlayback(VersionCheck versionCheck) {
        this.check = versionCheck;
    }

    @Override
    public final void run() {
        if (this.check.thread.playback.trackingStarted) {
            this.check.thread.playback.releaseResources();
        }
    }
}
