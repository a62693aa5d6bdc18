/*
 * Stand-in for the Vuforia AR engine, which no registry serves (see README): it keeps the engine's
 * state so that the app runs, and neither opens a camera nor tracks nor draws.
 */
package com.qualcomm.vuforia;

import java.util.List;

/** What the tracker sees in one camera frame. */
public final class State {
	private final List<TrackableResult> results;

	State(List<TrackableResult> results) {
		this.results = results;
	}

	public int getNumTrackableResults() {
		return results.size();
	}

	public TrackableResult getTrackableResult(int index) {
		return results.get(index);
	}
}
