/*
 * Stand-in for the Vuforia AR engine, which no registry serves (see README): it keeps the engine's
 * state so that the app runs, and neither opens a camera nor tracks nor draws.
 */
package com.qualcomm.vuforia;

public final class TrackerManager {
	private static final TrackerManager instance = new TrackerManager();

	private ImageTracker imageTracker = null;

	public static TrackerManager getInstance() {
		return instance;
	}

	public Tracker initTracker(int type) {
		if (!Vuforia.initialized || type != ImageTracker.getClassType()) {
			return null;
		}
		if (imageTracker == null) {
			imageTracker = new ImageTracker();
		}
		return imageTracker;
	}

	public Tracker getTracker(int type) {
		return type == ImageTracker.getClassType() ? imageTracker : null;
	}

	public boolean deinitTracker(int type) {
		if (getTracker(type) == null) {
			return false;
		}
		imageTracker = null;
		return true;
	}
}
