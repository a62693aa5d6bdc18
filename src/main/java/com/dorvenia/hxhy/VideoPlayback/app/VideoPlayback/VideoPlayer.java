package com.dorvenia.hxhy.VideoPlayback.app.VideoPlayback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

/**
 * Plays one video of the album through a MediaPlayer, on a SurfaceTexture of the renderer's video
 * texture, or fullscreen in FullscreenPlayback.
 */
public final class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	private MediaPlayer mediaPlayer;
	private SurfaceTexture surfaceTexture;
	private Activity activity;
	private String movieName;
	private int seekPosition;
	private boolean playOnLoad;
	private PlaybackState state;

	public final void init() {
		state = PlaybackState.NOT_READY;
	}

	public final void deinit() {
		unload();
		activity = null;
	}

	public final void setActivity(Activity activity) {
		this.activity = activity;
	}

	public final synchronized PlaybackState getStatus() {
		return state;
	}

	public final synchronized boolean isLoaded() {
		return state != PlaybackState.NOT_READY && state != PlaybackState.ERROR;
	}

	public final synchronized int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	/**
	 * Called on the GL thread: prepares the video at path to play on the external texture textureId,
	 * from seekPosition, and starts it once prepared when play is set.
	 */
	final synchronized void load(String path, int textureId, int seekPosition, boolean play) {
		unload();
		movieName = path;
		this.seekPosition = seekPosition;
		playOnLoad = play;
		surfaceTexture = new SurfaceTexture(textureId);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(path);
			Surface surface = new Surface(surfaceTexture);
			mediaPlayer.setSurface(surface);
			surface.release();
			mediaPlayer.prepareAsync();
		}
		catch (Exception e) {
			Log.e("HXHY Video playback", "Unable to load " + path);
			unload();
			state = PlaybackState.ERROR;
		}
	}

	public final synchronized boolean unload() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			surfaceTexture.release();
			mediaPlayer = null;
		}
		state = PlaybackState.NOT_READY;
		return true;
	}

	public final synchronized boolean pause() {
		if (state != PlaybackState.PLAYING) {
			return false;
		}
		mediaPlayer.pause();
		state = PlaybackState.PAUSED;
		return true;
	}

	/** On the texture from seekPosition (-1: where it is), or fullscreen in FullscreenPlayback. */
	public final synchronized boolean play(boolean fullscreen, int seekPosition) {
		if (fullscreen) {
			Intent intent = new Intent(activity, FullscreenPlayback.class);
			intent.putExtra("movieName", movieName);
			intent.putExtra("currentSeekPosition", seekPosition);
			intent.putExtra("playing", true);
			activity.startActivityForResult(intent, 1);
			return true;
		}
		if (!isLoaded()) {
			return false;
		}
		if (seekPosition >= 0) {
			mediaPlayer.seekTo(seekPosition);
		}
		mediaPlayer.start();
		state = PlaybackState.PLAYING;
		return true;
	}

	/** Called on the GL thread while playing: latches the newest frame into the video texture. */
	final synchronized void updateVideoData(float[] textureMatrix) {
		surfaceTexture.updateTexImage();
		surfaceTexture.getTransformMatrix(textureMatrix);
	}

	@Override
	public final synchronized void onPrepared(MediaPlayer player) {
		state = PlaybackState.READY;
		player.seekTo(seekPosition);
		if (playOnLoad) {
			play(false, -1);
		}
	}

	@Override
	public final synchronized void onCompletion(MediaPlayer player) {
		state = PlaybackState.REACHED_END;
	}

	@Override
	public final synchronized boolean onError(MediaPlayer player, int what, int extra) {
		state = PlaybackState.ERROR;
		return true;
	}
}
