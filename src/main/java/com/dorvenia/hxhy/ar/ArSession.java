package com.dorvenia.hxhy.ar;

import android.app.Activity;

import com.qualcomm.vuforia.CameraDevice;
import com.qualcomm.vuforia.Vuforia;

/**
 * Starts, pauses and stops the AR engine, the camera and tracking for the AR screen.
 */
public final class ArSession {
	final PlaybackCallback callback;
	Activity activity;
	private boolean started = false;
	private int camera = CameraDevice.CAMERA_DEFAULT;

	public ArSession(PlaybackCallback callback) {
		this.callback = callback;
	}

	/**
	 * Initialises the engine, the tracker and the data set off the UI thread, then reports to
	 * onInitResult on the UI thread.
	 */
	public final void initAr(Activity activity) {
		this.activity = activity;
		new InitThread(this).start();
	}

	final void init() {
		SessionException error = null;
		if (Vuforia.init() < 0) {
			error = new SessionException("Failed to initialize Vuforia.");
		}
		else if (!callback.initTracker()) {
			error = new SessionException("Failed to initialize the tracker.");
		}
		else if (!callback.loadDataSet()) {
			error = new SessionException("Failed to load the tracking data set.");
		}
		activity.runOnUiThread(new InitResult(this, error));
	}

	/** Opens the camera in that direction (0 default, 1 back, 2 front) and starts tracking. */
	public final void startAr(int camera) throws SessionException {
		this.camera = camera;
		CameraDevice cameraDevice = CameraDevice.getInstance();
		if (!cameraDevice.init(camera)) {
			throw new SessionException("Unable to open the camera.");
		}
		if (!cameraDevice.start()) {
			throw new SessionException("Unable to start the camera.");
		}
		callback.startTracker();
		started = true;
	}

	public final void stopAr() throws SessionException {
		if (started) {
			stopCamera();
			started = false;
		}
		callback.destroyDataSet();
		callback.deinitTracker();
		Vuforia.deinit();
	}

	public final void pauseAr() throws SessionException {
		if (started) {
			stopCamera();
		}
		Vuforia.onPause();
	}

	public final void resumeAr() throws SessionException {
		Vuforia.onResume();
		if (started) {
			startAr(camera);
		}
	}

	/** The stand-in engine draws no camera background, so a new screen size needs nothing laid out anew. */
	public final void updateConfiguration() {
	}

	private void stopCamera() {
		callback.stopTracker();
		CameraDevice cameraDevice = CameraDevice.getInstance();
		cameraDevice.stop();
		cameraDevice.deinit();
	}

	static final class InitThread extends Thread {
		final ArSession session;

		InitThread(ArSession session) {
			this.session = session;
		}

		@Override
		public final void run() {
			session.init();
		}
	}

	static final class InitResult implements Runnable {
		final ArSession session;
		private final SessionException error;

		InitResult(ArSession session, SessionException error) {
			this.session = session;
			this.error = error;
		}

		@Override
		public final void run() {
			session.callback.onInitResult(error);
		}
	}
}
