/*
 * Shows one video fullscreen in landscape, starting from the path, position and playing flag in
 * its launching intent, and hands the same three values back as its result. onCreate sets up the
 * VideoView, its controller and tap detection; touches go through the gesture detector to the tap
 * listener. Back and the video's end both leave through onBackPressed, so both answer RESULT_OK
 * with the name, the position reached and whether it was playing.
 */
package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dorvenia.hxhy.R;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Plays a video fullscreen from the position it was at; a single tap shows or hides its controls.
 * Back, or the video's end, returns its name, position and whether it played.
 */
public class FullscreenPlayback extends Activity implements MediaPlayer.OnCompletionListener {
	MediaController mediaController;
	Lock mediaControllerLock = new ReentrantLock();
	private VideoView videoView;
	private GestureDetector gestureDetector;
	private String movieName;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.fullscreen_playback);
		videoView = (VideoView) findViewById(R.id.videoView);
		movieName = getIntent().getStringExtra("movieName");
		mediaController = new MediaController(this);
		mediaController.setMediaPlayer(videoView);
		mediaController.setAnchorView(videoView);
		// The plain listener handles no gestures itself; taps are acted on only by the double-tap
		// listener, which is given this activity.
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener());
		gestureDetector.setOnDoubleTapListener(new FullscreenTapListener(this));
		videoView.setOnCompletionListener(this);
		videoView.setVideoPath(movieName);
		// The seek and the start are asked for right after the path is set; VideoView holds them
		// until the video is prepared.
		videoView.seekTo(getIntent().getIntExtra("currentSeekPosition", 0));
		if (getIntent().getBooleanExtra("playing", false)) {
			videoView.start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("movieName", movieName);
		// The position and the playing flag are read before finish(), so they describe where
		// playback stood on leaving.
		intent.putExtra("currentSeekPosition", videoView.getCurrentPosition());
		intent.putExtra("playing", videoView.isPlaying());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		// The end of the video leaves just as Back does, with the same kind of result.
		onBackPressed();
	}
}
