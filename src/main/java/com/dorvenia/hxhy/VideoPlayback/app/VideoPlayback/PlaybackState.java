package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

/**
 * The states of a VideoPlayer.
 */
public enum PlaybackState {
	REACHED_END, PAUSED, PLAYING, READY, NOT_READY, ERROR
}
