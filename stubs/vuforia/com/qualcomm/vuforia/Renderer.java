/*
 * Stand-in for the Vuforia AR engine, which no registry serves (see README): it keeps the engine's
 * state so that the app runs, and neither opens a camera nor tracks nor draws.
 */
package com.qualcomm.vuforia;

import java.util.ArrayList;
import java.util.List;

public final class Renderer {
	private static final Renderer instance = new Renderer();

	public static Renderer getInstance() {
		return instance;
	}

	/**
	 * Starts a frame: the targets of the active data set that stand in front of the camera, while
	 * the camera and the image tracker run.
	 */
	public State begin() {
		List<TrackableResult> results = new ArrayList<TrackableResult>();
		CameraDevice camera = CameraDevice.getInstance();
		ImageTracker tracker = (ImageTracker) TrackerManager.getInstance().getTracker(ImageTracker.getClassType());
		if (camera.started && tracker != null && tracker.started && tracker.active != null) {
			for (Trackable trackable : tracker.active.trackables) {
				if (camera.inView.contains(trackable.name)) {
					results.add(new TrackableResult(trackable));
				}
			}
		}
		return new State(results);
	}

	public void end() {
	}
}
