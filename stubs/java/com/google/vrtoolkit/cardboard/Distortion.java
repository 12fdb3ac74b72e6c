package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard VR toolkit's Distortion: the lens's radial distortion
 * r' = r * (1 + k1 r^2 + k2 r^4 + ...) with its coefficients k1, k2, ...
 */
public class Distortion {
	private float[] coefficients = {0.441f, 0.156f};

	public void setCoefficients(float[] coefficients) {
		this.coefficients = coefficients == null ? new float[0] : coefficients.clone();
	}

	/** The distorted radius (tangent of the angle) for the undistorted radius. */
	public float distort(float radius) {
		float r2 = radius * radius;
		float power = r2;
		float factor = 1.0f;
		for (float k : coefficients) {
			factor += k * power;
			power *= r2;
		}
		return radius * factor;
	}
}
