/*
 * Clears the playback activity's exitPending flag when it runs; no other state is touched.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

final class ResetFlagRunnable implements Runnable {
    final VideoPlayback playback;

    ResetFlagRunnable(VideoPlayback videoPlayback) {
        this.playback = videoPlayback;
    }

    @Override
    public final void run() {
        this.playback.exitPending = false;
    }
}
