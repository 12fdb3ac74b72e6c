package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

/**
 * Stand-in for the Cardboard VR toolkit's FieldOfView: the four half-angles of one eye's view,
 * in degrees (40 each by default), and the perspective matrix they give.
 */
public class FieldOfView {
	private float left = 40.0f;
	private float right = 40.0f;
	private float bottom = 40.0f;
	private float top = 40.0f;

	public void setAngles(float left, float right, float bottom, float top) {
		this.left = left;
		this.right = right;
		this.bottom = bottom;
		this.top = top;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public float getLeft() {
		return left;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public float getRight() {
		return right;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	public float getBottom() {
		return bottom;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public float getTop() {
		return top;
	}

	/** Writes the off-axis perspective matrix of these angles into perspective at offset. */
	public void toPerspectiveMatrix(float near, float far, float[] perspective, int offset) {
		float l = (float) -Math.tan(Math.toRadians(left)) * near;
		float r = (float) Math.tan(Math.toRadians(right)) * near;
		float b = (float) -Math.tan(Math.toRadians(bottom)) * near;
		float t = (float) Math.tan(Math.toRadians(top)) * near;
		Matrix.frustumM(perspective, offset, l, r, b, t, near, far);
	}
}
