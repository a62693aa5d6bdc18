/*
 * Stand-in for the Vuforia AR engine, which no registry serves (see README): it keeps the engine's
 * state so that the app runs, and neither opens a camera nor tracks nor draws.
 */
package com.qualcomm.vuforia;

public final class Vec2F {
	private float[] data = new float[2];

	public Vec2F() {
	}

	public Vec2F(float x, float y) {
		data = new float[] {x, y};
	}

	public float[] getData() {
		return data;
	}

	public void setData(float[] data) {
		this.data = data;
	}
}
