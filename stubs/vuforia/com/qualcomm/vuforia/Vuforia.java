/*
 * Stand-in for the Vuforia AR engine, which no registry serves (see README): it keeps the engine's
 * state so that the app runs, and neither opens a camera nor tracks nor draws.
 */
package com.qualcomm.vuforia;

public final class Vuforia {
	static boolean initialized = false;

	/** Initialises the engine; 100 when done. */
	public static int init() {
		initialized = true;
		return 100;
	}

	public static void deinit() {
		initialized = false;
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static boolean requiresAlpha() {
		return false;
	}

	public static boolean setHint(long hint, int value) {
		return initialized;
	}
}
