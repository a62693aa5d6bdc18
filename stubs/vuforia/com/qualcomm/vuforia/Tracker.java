/*
 * Stand-in for the Vuforia AR engine, which no registry serves (see README): it keeps the engine's
 * state so that the app runs, and neither opens a camera nor tracks nor draws.
 */
package com.qualcomm.vuforia;

public abstract class Tracker {
	boolean started = false;

	public boolean start() {
		started = true;
		return true;
	}

	public void stop() {
		started = false;
	}
}
