package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

/**
 * Stand-in for the Cardboard VR toolkit's Eye: one eye's type, view matrix, viewport, field of
 * view and the perspective matrix made from it (remade after setProjectionChanged).
 */
public class Eye {

	public static abstract class Type {
		public static final int MONOCULAR = 0;
		public static final int LEFT = 1;
		public static final int RIGHT = 2;
	}

	private final int type;
	private final float[] eyeView = new float[16];
	private final Viewport viewport = new Viewport();
	private final FieldOfView fov = new FieldOfView();
	private final float[] perspective = new float[16];
	private boolean projectionChanged = true;
	private float lastNear;
	private float lastFar;

	public Eye(int type) {
		this.type = type;
		Matrix.setIdentityM(eyeView, 0);
	}

	public int getType() {
		return type;
	}

	public float[] getEyeView() {
		return eyeView;
	}

	public Viewport getViewport() {
		return viewport;
	}

	public FieldOfView getFov() {
		return fov;
	}

	public void setProjectionChanged() {
		projectionChanged = true;
	}

	public float[] getPerspective(float near, float far) {
		if (projectionChanged || near != lastNear || far != lastFar) {
			fov.toPerspectiveMatrix(near, far, perspective, 0);
			lastNear = near;
			lastFar = far;
			projectionChanged = false;
		}
		return perspective;
	}
}
