/*
 * Stand-in for the Vuforia AR engine, which no registry serves (see README): it keeps the engine's
 * state so that the app runs, and neither opens a camera nor tracks nor draws.
 */
package com.qualcomm.vuforia;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class CameraDevice {
	public static final int CAMERA_DEFAULT = 0;
	public static final int CAMERA_BACK = 1;
	public static final int CAMERA_FRONT = 2;

	private static final CameraDevice instance = new CameraDevice();

	int direction = -1;
	boolean started = false;
	final Set<String> inView = new HashSet<String>();

	public static CameraDevice getInstance() {
		return instance;
	}

	public boolean init(int camera) {
		if (!Vuforia.initialized || direction != -1) {
			return false;
		}
		direction = camera;
		return true;
	}

	public boolean deinit() {
		stop();
		direction = -1;
		return true;
	}

	public boolean start() {
		started = direction != -1;
		return started;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public int getCameraDirection() {
		return direction;
	}

	public boolean setFocusMode(int mode) {
		return started;
	}

	/** A front camera has no torch. */
	public boolean setFlashTorchMode(boolean on) {
		return started && direction != CAMERA_FRONT;
	}

	/** Stand-in call: the image targets with these names are now in front of the camera, no others. */
	public void showTargets(String... names) {
		inView.clear();
		inView.addAll(Arrays.asList(names));
	}
}
