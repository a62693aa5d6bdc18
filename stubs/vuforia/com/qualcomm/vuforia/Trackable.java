/*
 * Stand-in for the Vuforia AR engine, which no registry serves (see README): it keeps the engine's
 * state so that the app runs, and neither opens a camera nor tracks nor draws.
 */
package com.qualcomm.vuforia;

public class Trackable {
	final String name;
	final Vec2F size;
	boolean extendedTracking = false;

	Trackable(String name, Vec2F size) {
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	/** The image target's size, as its data set gives it. */
	public Vec2F getSize() {
		return size;
	}

	public boolean startExtendedTracking() {
		extendedTracking = true;
		return true;
	}

	public boolean stopExtendedTracking() {
		extendedTracking = false;
		return true;
	}
}
