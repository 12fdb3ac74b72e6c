package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard VR toolkit's CardboardDeviceParams: the viewer's name, lens
 * geometry in meters, lens distortion and the left eye's largest field of view. The defaults
 * are those of a plain cardboard viewer.
 */
public class CardboardDeviceParams {
	private String vendor = "Google";
	private String model = "Cardboard";
	private float interLensDistance = 0.060f;
	private float verticalDistanceToLensCenter = 0.035f;
	private float screenToLensDistance = 0.042f;
	private final Distortion distortion = new Distortion();
	private final FieldOfView leftEyeMaxFov = new FieldOfView();

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setInterLensDistance(float meters) {
		interLensDistance = meters;
	}

	public float getInterLensDistance() {
		return interLensDistance;
	}

	public void setVerticalDistanceToLensCenter(float meters) {
		verticalDistanceToLensCenter = meters;
	}

	public float getVerticalDistanceToLensCenter() {
		return verticalDistanceToLensCenter;
	}

	public void setScreenToLensDistance(float meters) {
		screenToLensDistance = meters;
	}

	public float getScreenToLensDistance() {
		return screenToLensDistance;
	}

	public Distortion getDistortion() {
		return distortion;
	}

	public FieldOfView getLeftEyeMaxFov() {
		return leftEyeMaxFov;
	}
}
