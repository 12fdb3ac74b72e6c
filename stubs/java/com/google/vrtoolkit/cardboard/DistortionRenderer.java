package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard VR toolkit's DistortionRenderer. It draws no distortion mesh: the
 * frame hooks do nothing, so each eye is drawn straight into its viewport, and onFovChanged
 * gives the left eye the left half of the screen and the right eye the right half.
 */
public class DistortionRenderer {
	/**
	 * Only stored and never read here, unlike the toolkit's renderer, which uses these settings in
	 * its distortion pass.
	 */
	private boolean restoreGLState;
	private boolean chromaticAberrationCorrection;
	private boolean vignette;
	private boolean viewportsChanged;
	private final Viewport leftViewport = new Viewport();
	private final Viewport rightViewport = new Viewport();

	public void setRestoreGLStateEnabled(boolean enabled) {
		restoreGLState = enabled;
	}

	public void setChromaticAberrationCorrectionEnabled(boolean enabled) {
		chromaticAberrationCorrection = enabled;
	}

	public void setVignetteEnabled(boolean enabled) {
		vignette = enabled;
	}

	/**
	 * The two fields of view and the distance are ignored here; the toolkit's renderer sizes its
	 * viewports and mesh from them.
	 */
	public void onFovChanged(HeadMountedDisplay hmd, FieldOfView leftFov, FieldOfView rightFov,
			float virtualEyeToScreenDistance) {
		ScreenParams screen = hmd.getScreenParams();
		int half = screen.getWidth() / 2;
		leftViewport.setViewport(0, 0, half, screen.getHeight());
		rightViewport.setViewport(half, 0, screen.getWidth() - half, screen.getHeight());
		viewportsChanged = true;
	}

	public boolean haveViewportsChanged() {
		return viewportsChanged;
	}

	public void updateViewports(Viewport leftEye, Viewport rightEye) {
		leftEye.setViewport(leftViewport.x, leftViewport.y, leftViewport.width, leftViewport.height);
		rightEye.setViewport(rightViewport.x, rightViewport.y, rightViewport.width, rightViewport.height);
		viewportsChanged = false;
	}

	public void beforeDrawFrame() {
	}

	public void afterDrawFrame() {
	}
}
